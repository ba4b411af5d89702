/*
 * Holds one past order; every field has a default, so it can be built with no arguments.
 */
package com.veldatix.app

data class OrderHistoryItem(
    val id: String = "",
    val productName: String = "",
    val price: Long = 0L,
    val paymentMethod: String = "",
    val status: String = "",
    val redirectPage: String = "",
    val source: String = "",
    val createdAt: MujaTimestamp? = null
)
