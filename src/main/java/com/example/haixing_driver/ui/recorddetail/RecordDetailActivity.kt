/*
 * Shows the orders of one shift, read from the "shiftId" intent extra. initView sets up the
 * toolbar, then initRv binds a DriveAdapter to the list and starts requestOrderDetail through
 * initData. The request also sends the logged-in user's lineId and busId, and the progress dialog
 * is closed on success, on error and when no request is sent. On success the JSON is parsed into
 * OrderDetailBean: the totals fill the header, the first order fills the line name and time, and
 * the whole order list replaces the adapter's data.
 */
package com.example.haixing_driver.ui.recorddetail

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.base.BaseActivity

import com.example.haixing_driver.R
import com.example.haixing_driver.adapter.DriveAdapter
import com.example.haixing_driver.bean.OrderDetailBean
import com.example.haixing_driver.bean.orderInfoBean
import com.example.haixing_driver.http.HICallback

import kotlinx.android.synthetic.main.activity_record_detail.*

import retrofit2.Call

/**
 * 简介：订单详情
 */
class RecordDetailActivity : BaseActivity() {
    private lateinit var mAdapter: DriveAdapter
    /**
     * Starts empty and is replaced by the response's list after each successful request.
     */
    private var mData:MutableList<orderInfoBean> = mutableListOf()
    private lateinit var shiftId: String

    override fun getLayoutId(): Int {
        return R.layout.activity_record_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        initActionBar(rd_toolbar, R.drawable.icon_back, false)
        setToolBarTitle(rd_title,"订单详情")
        initRv()
    }

    private fun initData() {
        //请求订单详情
        requestOrderDetail()
    }

    private fun initRv() {
        rd_recycler.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        mAdapter = DriveAdapter(R.layout.item_drive_rv)
        mAdapter.bindToRecyclerView(rd_recycler)
        // Read before initData, because requestOrderDetail passes shiftId to the request.
        shiftId = intent.getStringExtra("shiftId")
        initData()
    }

    /**
     * 获取订单详情信息
     */
    fun requestOrderDetail() {
        showProgressDialog("加载中...")
        val user = mLoginManager?.getUser()
        val lineId = user?.lineId
        val busId = user?.busId
        // Both ids come from the logged-in user. If either is null, no request is sent and the
        // dialog is closed.
        if (lineId != null && busId != null) {
            mService?.orderRecordDetail(shiftId,lineId,busId)?.enqueue(object : HICallback() {
                override fun onSuccess(call: Call<String>, data: String) {
                    dismissProgressDialog()
                    val bean = JsonUtils.parse(data, OrderDetailBean::class.java)
                    // With totalShiftCount 120 and peopleNumCount 3, the header reads "￥120" and
                    // "3人".
                    rd_income.text = "￥" + bean.totalShiftCount
                    rd_num.text = "${bean.peopleNumCount}人"
                    // A null orderList becomes an empty list, so the isNotEmpty check and
                    // setNewData below always get a list.
                    mData = (bean.orderList ?: mutableListOf()) as MutableList<orderInfoBean>
                    // The line name and time shown at the top come from the first order, where there
                    // is one. The adapter gets the whole list.
                    if (mData.isNotEmpty()) {
                        rd_lines.text = mData[0].shiftName
                        rd_time.text = DateUtils.millis2String(mData[0].publishTime)
                    }
                    mAdapter.setNewData(mData)
                }

                // Only the dialog is closed here; the header and the list keep whatever they
                // showed before.
                override fun onError(call: Call<String>?, code: Int, msg: String?) {
                    dismissProgressDialog()
                }

            })
        } else {
            dismissProgressDialog()
        }

    }

}
