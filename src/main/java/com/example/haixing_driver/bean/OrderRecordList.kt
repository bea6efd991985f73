/*
 * Holds a list of rows alongside a separately stored integer total.
 */
package com.example.haixing_driver.bean

data class OrderRecordList(
    val rows: List<Row>,
    val total: Int
)
