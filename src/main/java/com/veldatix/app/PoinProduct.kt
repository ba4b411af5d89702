/*
 * Immutable item record; every property has a default, so a no-argument constructor exists.
 */
package com.veldatix.app

data class PoinProduct(
    val id: String = "",
    val name: String = "",
    val cost: Long = 0L,
    val stock: Int = 0,
    val status: String = "active",
    val imageUrl: String = "",
    val description: String = ""
)
