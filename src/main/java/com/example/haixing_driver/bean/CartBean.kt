/*
 * Holds one dictionary entry, its type, and a string value.
 */
package com.example.haixing_driver.bean

data class CartBean(
    val dictId: String,
    val dictName: String,
    val typeId: String,
    val typeName: String,
    val value: String,
)
