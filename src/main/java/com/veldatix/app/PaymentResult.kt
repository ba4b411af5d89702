/*
 * Bundles an access token and order id; the message defaults to fixed text.
 */
package com.veldatix.app

data class PaymentResult(
    val accessToken: String,
    val orderId: String,
    val message: String = "Pembayaran tersimpan"
)
