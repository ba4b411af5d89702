package com.veldatix.app

/**
 * Four required properties with no defaults: id, name, price and image URL.
 */
data class SavedProduct(
    val id: String,
    val name: String,
    val price: Long,
    val imageUrl: String
)
