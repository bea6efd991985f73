/*
 * Data class for one order; equals, hashCode and copy use all sixteen fields.
 */
package com.example.haixing_driver.bean

/**
 * Only type can change after construction; iconPath and shiftName may be left out and default to
 * empty.
 */
data class orderInfoBean(
    val busType: String,
    val destination: String,
    val iconPath: String = "",
    val orderBus: String,
    val orderId: String,
    val origin: String,
    val peopleNum: Int,
    val phone: String,
    val publishTime: Long,
    val publisher: String,
    val shiftId: String,
    val shift_name: String,
    val shiftName: String = "",
    val state: String,
    val totalPay: Double,
    var type: Int
)
