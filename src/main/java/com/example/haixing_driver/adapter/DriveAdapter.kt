package com.example.haixing_driver.adapter

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.com.syrabex.common.utils.StringUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.haixing_driver.R
import com.example.haixing_driver.bean.orderInfoBean

/**
 * Order rows: passenger, phone, stops, count and fare. Orders of type 1 (ticket check) carry the
 * boarding button, a child click, which a boarded order shows disabled.
 */
class DriveAdapter(layoutResId: Int) : BaseQuickAdapter<orderInfoBean, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: orderInfoBean) {
        helper.setText(R.id.item_drive_name, item.publisher)
            .setText(R.id.item_drive_phone, item.phone)
            .setText(R.id.item_drive_route, "${item.origin} → ${item.destination}")
            .setText(R.id.item_drive_info, "${item.peopleNum}人  ￥${StringUtil.round(item.totalPay, 2)}")
        val btn = helper.getView<Button>(R.id.item_drive_btn)
        val phone = helper.getView<TextView>(R.id.item_drive_phone)
        btn.visibility = if (item.type == 1) View.VISIBLE else View.GONE
        val boarded = item.state == STATE_BOARDED
        btn.isEnabled = !boarded
        btn.text = if (boarded) "已上车" else "上车"
        btn.setTextColor(ContextCompat.getColor(mContext, if (boarded) R.color.blue_text else android.R.color.white))
        phone.setTextColor(ContextCompat.getColor(mContext, if (boarded) R.color.green_text_phone else R.color.base_text))
        helper.addOnClickListener(R.id.item_drive_btn)
    }

    companion object {
        /** The order state that the server gives a boarded order. */
        const val STATE_BOARDED = "2"
    }
}
