/*
 * Holds a created order with its transaction id and optional payment URL and QR data.
 */
package com.minotro.app.data

data class CreatedOrder(
    val order: Order,
    val transactionId: String,
    val paymentUrl: String?,
    val qrPayload: String?,
    val simulateToken: String?,
)
