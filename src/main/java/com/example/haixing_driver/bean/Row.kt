/*
 * Pairs a list of Shift records with a totalCount held as a String.
 */
package com.example.haixing_driver.bean

data class Row(
    val shift: List<Shift>,
    val totalCount: String
)
