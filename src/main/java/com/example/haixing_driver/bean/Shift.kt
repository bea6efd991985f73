/*
 * Immutable data record for one shift; the two time fields are Long values, and the count fields
 * mix Int and String types.
 */
package com.example.haixing_driver.bean

data class Shift(
    val beginTime: Long,
    val isDel: String,
    val peopleNumCount: Int,
    val remainSites: Int,
    val shiftId: String,
    val shiftName: String,
    val shift_time: Int,
    val totalShiftCount: String,
    val type: String,
    val publishTime: Long
)
