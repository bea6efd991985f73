/*
 * Binds each Shift to a record row. The departure time is formatted from epoch millis by
 * DateUtils, and the passenger count and income are joined on one line.
 */
package com.example.haixing_driver.adapter

import cn.com.syrabex.common.utils.time.DateUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.haixing_driver.R
import com.example.haixing_driver.bean.Shift

/** Shift rows of the order records: line, departure, passengers and income. */
class RideRecordAdapter(layoutResId: Int) : BaseQuickAdapter<Shift, BaseViewHolder>(layoutResId) {

    /**
     * Unlike DriveAdapter's fare, the total is shown as it comes, without going through
     * StringUtil.round.
     */
    override fun convert(helper: BaseViewHolder, item: Shift) {
        helper.setText(R.id.item_record_name, item.shiftName)
            .setText(R.id.item_record_time, DateUtils.millis2String(item.beginTime))
            .setText(R.id.item_record_info, "${item.peopleNumCount}人  ￥${item.totalShiftCount}")
    }
}
