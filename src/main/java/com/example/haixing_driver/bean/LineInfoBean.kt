/*
 * Describes one site on a line: ids, name, order, coordinates, plus shift, pay and begin time as
 * strings.
 */
package com.example.haixing_driver.bean

/**
 * Fields typed Any carry no static type, so callers must cast them.
 */
data class LineInfoBean(
    val begEarlyTime: Any,
    val endLatestTime: Any,
    val lastSiteName: Any,
    val line: Any,
    val lineId: String,
    val relId: String,
    val site: Any,
    val siteId: String,
    val siteName: String,
    val siteOrder: Int,
    val sitelat: Double,
    val sitelon: Double,
    val upordown: String,
    val shiftId: String,
    val pay: String,
    val beginTime: String,
)
