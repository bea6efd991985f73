/*
 * Lets a driver record an order by hand for the logged-in user's bus and line. On start it queries
 * today's stops. The first returned record supplies the shift id, unit price and begin time. Every
 * record's site name fills the full ordered stop list and the two lists shown when the start or
 * end field is tapped. Picking a stop narrows the opposite list, the plus and minus buttons
 * recompute the total from the passenger count and price, and submit validates the fields before
 * posting. A successful post resets the form and restores both lists from the full one.
 */
package com.example.haixing_driver.ui.addorder

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.appcompat.widget.Toolbar

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.RegexUtils
import cn.com.syrabex.common.utils.StringUtil
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.base.BaseActivity

import com.example.haixing_driver.R
import com.example.haixing_driver.bean.LineInfoBean
import com.example.haixing_driver.bean.User
import com.example.haixing_driver.http.HICallback

import retrofit2.Call

class AddOrderActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_add_order
    }

    override fun initView(savedInstanceState: Bundle?) {
        val mToolbar = findViewById<Toolbar>(R.id.addOrder_toolbar)
        initActionBar(mToolbar, R.drawable.icon_back, false)
        setToolBarTitle(findViewById(R.id.addOrder_title), "手动录单")
        requestLineData()
        initListner()
    }

    /**
     * Passenger count shown in addOrder_num; the minus button keeps it at 1 or more, and a
     * successful submit resets it to 1.
     */
    private var num = 1
    private var beginTime = ""
    /**
     * price and shiftId are assigned only in the success path of requestLineData when the list is
     * non-empty, so any code reading them needs that response to have arrived first.
     */
    private lateinit var price: String
    private lateinit var shiftId: String
    /**
     * Position in all_line_list of the stop last picked from a popup; when a name appears more
     * than once, the last match wins.
     */
    private var selectIndex = 0

    private fun initListner() {
        findViewById<ImageView>(R.id.addOrder_reduce).setOnClickListener(this)
        findViewById<ImageView>(R.id.addOrder_add).setOnClickListener(this)
        findViewById<Button>(R.id.addOrder_submit).setOnClickListener(this)
        findViewById<AppCompatEditText>(R.id.addOrder_start).setOnClickListener(this)
        findViewById<AppCompatEditText>(R.id.addOrder_end).setOnClickListener(this)

        // The stop and price fields cannot take focus, so no keyboard opens; start and end are
        // filled only through the popup list, and price only from code.
        findViewById<AppCompatEditText>(R.id.addOrder_start).isFocusable = false
        findViewById<AppCompatEditText>(R.id.addOrder_end).isFocusable = false
        findViewById<AppCompatEditText>(R.id.addOrder_price).isFocusable = false


    }

    /**
     * Start and end must both be filled and must differ. The phone number is optional, but when
     * given it must pass RegexUtils.checkMobile after trimming. Only then is the order posted.
     */
    private fun checkSubmit() {
        if (findViewById<AppCompatEditText>(R.id.addOrder_start).text.isNullOrEmpty() || findViewById<AppCompatEditText>(R.id.addOrder_end).text.isNullOrEmpty()) {
            showToast("请填写完整信息")
            return
        }
        if (findViewById<AppCompatEditText>(R.id.addOrder_start).text.toString() == findViewById<AppCompatEditText>(
                R.id.addOrder_end
            ).text.toString()
        ) {
            showToast("起始地和目的地不能一样")
            return
        }
        if (!findViewById<AppCompatEditText>(R.id.addOrder_phone).text.isNullOrEmpty()) {

            if (!RegexUtils.checkMobile(findViewById<AppCompatEditText>(R.id.addOrder_phone).text.toString().trim())) {
                showToast("请输入正确的手机号码！")
                return
            }
        }
        requestSubmitData()
    }

    private fun requestLineData() {
        showProgressDialog("加载中...")
        val mUser: User? = mLoginManager?.getUser()
        val busId: String = mUser?.busId ?: ""
        val lineId: String = mUser?.lineId ?: ""
        // The request is built only when DateUtils.getCurrentDate returns non-null; otherwise
        // mCall stays null and nothing is enqueued.
        val mCall = DateUtils.getCurrentDate()?.let {
            mService?.queryline(
                busId, lineId,
                it
            )
        }

        mCall?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String?>, data: String) {
                dismissProgressDialog()

                val mList: List<LineInfoBean> =
                    JsonUtils.parseList(data, LineInfoBean::class.java)
                // An empty list means this bus has no shift, so the count buttons are disabled and
                // price, shiftId and the stop lists are left unfilled.
                if (mList.size == 0) {
                    showToast("该车辆无班次信息,不能录单！")

                    findViewById<ImageView>(R.id.addOrder_add).isEnabled = false
                    findViewById<ImageView>(R.id.addOrder_reduce).isEnabled = false
                    return
                }
                findViewById<ImageView>(R.id.addOrder_add).isEnabled = true
                findViewById<ImageView>(R.id.addOrder_reduce).isEnabled = true
                shiftId = mList[0].shiftId
                price = mList[0].pay
                beginTime = mList[0].beginTime
                // Falls back to the current date when the first record carries no begin time.
                if (beginTime == null || beginTime == "") {
                    beginTime = DateUtils.getCurrentDate()
                }
                findViewById<AppCompatEditText>(R.id.addOrder_price).setText("￥" + mList[0].pay)
                findViewById<AppCompatTextView>(R.id.addOrder_sum).setText("￥" + mList[0].pay)

                // Site names are appended in response order, and the popup logic compares
                // positions in this order to decide which stops come before or after a pick.
                for (item in mList) {
                    start_list.add(item.siteName)
                    end_list.add(item.siteName)
                    all_line_list.add(item.siteName)
                }

            }

            // On failure the count buttons are disabled, and the server message is shown only when
            // it is non-empty.
            override fun onError(call: Call<String?>, code: Int, msg: String?) {
                dismissProgressDialog()
                findViewById<ImageView>(R.id.addOrder_add).isEnabled = false
                findViewById<ImageView>(R.id.addOrder_reduce).isEnabled = false
                if (msg != null && !TextUtils.isEmpty(msg)) showToast(msg)
            }
        })
    }

    /**
     * 请求补录订单数据
     */
    private fun requestSubmitData() {
        showProgressDialog("提交中...")

        val mUser: User? = mLoginManager?.getUser()
        val busId: String = mUser?.busId ?: ""
        val lineId: String = mUser?.lineId ?: ""
        if (beginTime != null && shiftId != null) {
            // The total is sent as a number by stripping the ￥ prefix from the displayed sum, e.g.
            // "￥37.5" becomes 37.5.
            val mCall = mService?.addOrder(
                findViewById<AppCompatEditText>(R.id.addOrder_name).text.toString(),
                beginTime,
                findViewById<AppCompatEditText>(R.id.addOrder_start).text.toString(),
                findViewById<AppCompatEditText>(R.id.addOrder_end).text.toString(),
                findViewById<TextView>(R.id.addOrder_num).text.toString(),
                findViewById<AppCompatTextView>(R.id.addOrder_sum).text.toString().replace("￥","").toDouble(),
                busId,
                lineId,
                shiftId,
                findViewById<AppCompatEditText>(R.id.addOrder_phone).text.toString()
            )
            mCall?.enqueue(object : HICallback() {
                override fun onError(call: Call<String?>, code: Int, msg: String?) {
                    dismissProgressDialog()
                    if (msg != null && !TextUtils.isEmpty(msg)) showToast(msg)
                }

                override fun onSuccess(call: Call<String?>, data: String) {
                    dismissProgressDialog()
                    showToast("录单成功")
                    // Clears the entered fields and restores the one-passenger price and count.
                    // Both stop lists are then rebuilt from all_line_list, so earlier picks no
                    // longer narrow them.
                    findViewById<AppCompatEditText>(R.id.addOrder_name).setText("")
                    findViewById<AppCompatEditText>(R.id.addOrder_start).setText("")
                    findViewById<AppCompatEditText>(R.id.addOrder_end).setText("")
                    findViewById<AppCompatEditText>(R.id.addOrder_phone).setText("")
                    findViewById<AppCompatEditText>(R.id.addOrder_price).setText("￥$price")
                    findViewById<AppCompatTextView>(R.id.addOrder_sum).setText("￥$price")
                    findViewById<TextView>(R.id.addOrder_num).setText("1")
                    num = 1
                    end_list.clear()
                    start_list.clear()
                    for (string in all_line_list) {
                        end_list.add(string)
                        start_list.add(string)
                    }
                }
            })
        }
    }

    /**
     * start_list and end_list feed the popups and are narrowed by picks; all_line_list keeps every
     * stop in response order and is only ever appended to.
     */
    private var start_list = mutableListOf<String>()
    private var end_list = mutableListOf<String>()
    private var all_line_list = mutableListOf<String>()

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v == findViewById<ImageView>(R.id.addOrder_add)) {
            num++
            findViewById<TextView>(R.id.addOrder_num).setText("$num")
            // The total is the count times the unit price, rounded to two places, e.g. 3 × "12.5"
            // gives ￥37.5.
            findViewById<AppCompatTextView>(R.id.addOrder_sum).setText("￥" + StringUtil.round(num * price.toDouble(),2))

        } else if (v == findViewById<ImageView>(R.id.addOrder_reduce)) {
            // The count never drops below 1; at 1, the minus button just redisplays the same count
            // and total.
            if (num != 1) {
                num--
            }
            findViewById<TextView>(R.id.addOrder_num).setText("$num")
            findViewById<AppCompatTextView>(R.id.addOrder_sum).setText("￥" + StringUtil.round(num * price.toDouble(),2))

        } else if (v == findViewById<Button>(R.id.addOrder_submit)) {
            checkSubmit()

        } else if (v == findViewById<AppCompatEditText>(R.id.addOrder_start)) {
            showListPopulWindow(start_list, findViewById<AppCompatEditText>(R.id.addOrder_start), 0)
        } else if (v == findViewById<AppCompatEditText>(R.id.addOrder_end)) {
            showListPopulWindow(end_list, findViewById<AppCompatEditText>(R.id.addOrder_end), 1)
        }
    }

    //start:0 end:1
    fun showListPopulWindow(list: List<String>, mEditText: EditText, flage: Int) {
        val listPopupWindow = ListPopupWindow(this)
        listPopupWindow.setAdapter(
            ArrayAdapter(
                this,
                android.R.layout.simple_list_item_1,
                list
            )
        )
        listPopupWindow.anchorView = mEditText
        listPopupWindow.isModal = true
        listPopupWindow.setOnItemClickListener(object :
            AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                mEditText.setText(list[position])

               // Looks up the picked name's index in the full list, because position only indexes
               // the possibly narrowed list that was shown.
               var index=0
                all_line_list.forEach {
                    if (list[position]== all_line_list[index]){
                        selectIndex=index
                    }
                    index++
                }

                // A start pick keeps the chosen stop and all later ones: with A,B,C,D and start B,
                // selectIndex is 1 and end_list becomes B,C,D. The chosen stop stays selectable on
                // the other side, so it is checkSubmit that rejects a start equal to the end.
                if (flage == 0) {
                    end_list.clear()
                    var index =0
                    all_line_list.forEach {
                        if (index >= selectIndex){
                            end_list.add(it)
                        }
                        index++
                    }
                } else {
                    // An end pick keeps the chosen stop and all earlier ones: with A,B,C,D and end
                    // C, selectIndex is 2 and start_list becomes A,B,C.
                    start_list.clear()
                    var index =0
                    all_line_list.forEach {
                        if (index <= selectIndex){
                            start_list.add(it)
                        }
                        index++
                    }
                }
                listPopupWindow.dismiss()
            }
        })
        listPopupWindow.show()
    }
}
