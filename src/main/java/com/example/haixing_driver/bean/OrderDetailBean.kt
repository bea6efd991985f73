/*
 * Groups order entries with people and shift counts, both held as strings.
 */
package com.example.haixing_driver.bean

data class OrderDetailBean(
    val orderList: List<orderInfoBean>,
    val peopleNumCount: String,
    val totalShiftCount: String
)
