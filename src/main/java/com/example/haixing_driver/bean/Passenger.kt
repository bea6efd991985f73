/*
 * Mutable data record for one passenger; every field must be supplied at construction.
 */
package com.example.haixing_driver.bean

data class Passenger(
    var name:String,
    var phone:String,
    var loction:String,
    var type:Int,
    var pic:String,
    var money:Double
)
