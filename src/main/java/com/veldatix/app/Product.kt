/*
 * Immutable catalog product record holding pricing, grouping, stock, display and ordering fields;
 * every property has a default, so the class can be built without arguments.
 */
package com.veldatix.app

data class Product(
    val id: String = "",
    val name: String = "",
    val productType: String = "direct",
    val price: Long = 0L,
    val oldPrice: Long? = null,
    val discount: Int = 0,
    val rating: Double = 4.9,
    val category: String = "Produk",
    val groupName: String = "Umum",
    val groupId: String = "",
    val stock: Int = 1,
    val status: String = "active",
    val imageUrl: String = "",
    val redirectPage: String = "status-aktif",
    val description: String = "",
    val poinReward: Int = 0,
    val demoUrl: String = "",
    val sold: Int = 0,
    val order: Long = 0L,
    val sourceCollection: String = "products"
)
