/*
 * Lists a driver's order records for one month. The header's month turns into a "year-MM" string,
 * which is sent with the user's lineId and busId to orderRecord one page at a time. mData gathers
 * the shifts across pages and is handed to the adapter after each successful page; a month change
 * clears it and resets page to 1. Load-more reads the month back from the header text, so that
 * text has to keep its 年/月 layout. Tapping a row opens RecordDetailActivity with that row's
 * shiftId.
 */
package com.example.haixing_driver.ui.OrderRecord

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.widget.YMPickerDialog
import cn.com.syrabex.tripbus.base.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.haixing_driver.R
import com.example.haixing_driver.adapter.RideRecordAdapter
import com.example.haixing_driver.bean.OrderRecordList
import com.example.haixing_driver.bean.Passenger
import com.example.haixing_driver.bean.Shift
import com.example.haixing_driver.http.HICallback
import com.example.haixing_driver.ui.recorddetail.RecordDetailActivity
import retrofit2.Call
import java.util.Calendar

class OrderRecordActivity : BaseActivity(), BaseQuickAdapter.OnItemClickListener {

    /**
     * Assigned in initRv; initlistener uses it, so initRv has to run first.
     */
    private lateinit var mAdapter: RideRecordAdapter
    /**
     * Created on the first tap and reused for every later tap.
     */
    var datePickerDialog: YMPickerDialog? = null
    /**
     * Holds the shifts from every page loaded so far; a row's position indexes straight into it.
     */
    var mData: MutableList<Shift> = ArrayList()

    private var passengers:MutableList<Passenger> = ArrayList()
    private val calendar = Calendar.getInstance()
    var mCurrentYear = calendar.get(Calendar.YEAR)// 当前年
    /**
     * Zero-based like Calendar.MONTH, so March is 2, and every display and request string adds 1.
     */
    var mCurrentMonth = calendar.get(Calendar.MONTH)// 当前月
    var mCurrentDay = calendar.get(Calendar.DAY_OF_MONTH)
    /**
     * One-based. Load-more raises it, a month change resets it to 1, and a failed later page
     * lowers it again.
     */
    var page = 1

    override fun getLayoutId(): Int = R.layout.activity_order_record

    override fun initView(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.record_toolbar)
        initActionBar(toolbar, R.drawable.icon_back, false)
        val titleTv = findViewById<AppCompatTextView>(R.id.record_title)
        setToolBarTitle(titleTv, "订单记录")

        initRv()

        findViewById<ImageView>(R.id.header_action_date).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                            if (datePickerDialog == null) {
                                datePickerDialog = YMPickerDialog(
                                    mContext,
                                    object : YMPickerDialog.OnDateSetListener {
                                        override fun onDateSet(
                                            view: DatePicker?,
                                            year: Int,
                                            month: Int,
                                            dayOfMonth: Int
                                        ) {
                                            // The month is padded to two digits: index 2 gives
                                            // "-03", while index 9 gives "-10" with no padding.
                                            if (month + 1 < 10) {
                                                val time = "$year-0${month + 1}"
                                                mData.clear()
                                                page = 1
                                                requestOrderRecord(time)
                                            } else {
                                                mData.clear()
                                                page = 1
                                                val time = "$year-${month + 1}"
                                                requestOrderRecord(time)
                                            }
                                            // The header is written without padding, for example
                                            // "…年3月", and load-more parses this text back into the
                                            // request month.
                                            findViewById<TextView>(R.id.header_date).text =
                                                "$year" + "年" + "${month + 1}" + "月"
                                        }
                                    },
                                    mCurrentYear,
                                    mCurrentMonth,
                                    mCurrentDay
                                )
                            } else {
                                // Later taps pass the start-up date values to the dialog again
                                // rather than the last month picked.
                                datePickerDialog!!.updateStartDate(mCurrentYear, mCurrentMonth, mCurrentDay)
                            }
                            datePickerDialog?.show()
                        }

        })

        initlistener()

    }

    private fun initlistener(){

                // Every load-more asks for the next page of the month shown in the header.
                mAdapter.setOnLoadMoreListener(object :BaseQuickAdapter.RequestLoadMoreListener{
                    override fun onLoadMoreRequested() {
                            page++
                            val year = findViewById<TextView>(R.id.header_date).text.toString().split("年")[0]
                            val month = findViewById<TextView>(R.id.header_date).text.toString().split("年")[1].replace("月","")

                             if(Integer.parseInt(month) < 10){
                                val time= year+"-"+"0"+ month
                                requestOrderRecord(time)
                             }else{
                                 val time= year+"-"+ month
                                 requestOrderRecord(time)
                             }
                    }
                })
    }

    private fun initRv() {
        val recyclerView = findViewById<RecyclerView>(R.id.record_recycler)
        recyclerView.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        mAdapter = RideRecordAdapter(R.layout.item_face_record)
        mAdapter.onItemClickListener = this
        // Registers the row tap before any data arrives; the first request for the current month
        // starts just below.
        mAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.record_recycler))

        findViewById<TextView>(R.id.header_date).setText("$mCurrentYear" + "年" + "${mCurrentMonth + 1}" + "月")

        if (mCurrentMonth + 1 < 10) {
            mData.clear()
            page = 1
            requestOrderRecord("$mCurrentYear" + "-" + "0${mCurrentMonth + 1}")
        } else {
            mData.clear()
            page = 1
            requestOrderRecord("$mCurrentYear" + "-" + "${mCurrentMonth + 1}")
        }


    }

    private fun initData() {

    }

    /**
     * Rows are never shown without data, so the empty check only guards against a tap arriving
     * after mData was cleared.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (mData.size ==0){
           return
        }else {
            intent = Intent(mContext, RecordDetailActivity::class.java)
            intent.putExtra("shiftId", mData[position].shiftId)
            startActivity(intent)
        }
    }

    /**
     * Sends whatever page currently holds; callers must set page, and clear mData for a new month,
     * before calling.
     */
    fun requestOrderRecord(time: String) {
        showProgressDialog("加载中...")
        // With no user, both ids become empty strings, and they are still sent.
        val user = mLoginManager?.getUser()
        val lineId = user?.lineId ?: ""
        val busId = user?.busId ?: ""

        // The 10 is passed positionally into row, so the last argument lands in busId.
        val call = mService?.orderRecord(lineId, time, page = page, 10,busId)
        call?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String) {
                dismissProgressDialog()
                val orderRecordList = JsonUtils.parse(data, OrderRecordList::class.java)
                // The total and this page's shifts both come from rows[0], so the response must
                // contain at least one row.
                findViewById<TextView>(R.id.header_amount).setText(
                    "总收入¥${orderRecordList.rows[0].totalCount}")

                // An empty first page switches to the empty view. An empty later page keeps the
                // list and ends load-more.
                if(orderRecordList.rows[0].shift.size == 0){
                    if(page == 1){
                        findViewById<View>(R.id.empty_view_order).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.record_recycler).visibility = View.GONE
                    }else{
                        findViewById<View>(R.id.empty_view_order).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.record_recycler).visibility = View.VISIBLE
                        mAdapter.loadMoreEnd()

                    }
                  return
                }else{
                    findViewById<View>(R.id.empty_view_order).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.record_recycler).visibility = View.VISIBLE
                }

                // The adapter always receives the whole accumulated list, so earlier pages stay on
                // screen.
                mData.addAll(orderRecordList.rows[0].shift)
                mAdapter.setNewData(mData)

            }

            override fun onError(
                call: Call<String>?,
                code: Int,
                msg: String?
            ) {
                // A failed first page shows the empty view. A failed later page keeps the list and
                // is asked for again on the next load-more.
                if (page > 1) {
                    page--
                    mAdapter.loadMoreFail()
                } else {
                    findViewById<View>(R.id.empty_view_order).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.record_recycler).visibility = View.GONE
                }
                // The progress dialog shown by requestOrderRecord is closed on both the success
                // and the error paths.
                dismissProgressDialog()
                // A toast appears only when the error carries a non-empty message.
                if (msg != null && !TextUtils.isEmpty(msg)) {
                    showToast(msg)
                }
            }
        })
    }

}
