/*
 * One completed order: start and end stations, finish time, integer income and passengers.
 */
package com.example.haixing_driver.bean

data class OrderReCordInfo (
        //起始站名
        val start: String,
        //终点站名
        val end: String,
        //完成时间
        val time: String,
        //订单的收入
        val income: Int,
        //乘车人数据
        var passengers:List<Passenger>
)
