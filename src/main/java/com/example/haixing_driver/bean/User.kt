/*
 * Data record for a driver account with its bus and run-state details.
 */
package com.example.haixing_driver.bean

data class User(
    val ownerPhone:String,
    val ownerPassword:String,
    var lineId: String = "",
    val lineName: String = "",
    val owner: String,
    val busPlate: String,
    val busTypeName: String,
    val busId: String = "",
    val shiftId: String,
    var runState: String,
    val runStateName: String,
    var isLogin:Boolean){
     /**
      * Declared outside the constructor, so equals, hashCode, copy and toString ignore it.
      */
     var id:Long = 0
}
