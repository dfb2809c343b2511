/*
 * One seat row's display texts and its availability flag.
 */
package com.weather.app.zxdetails.model

data class SeatItem(
    val name: String,
    val type: String,
    val price: String,
    val remaining: String,
    val isAvailable: Boolean
)
