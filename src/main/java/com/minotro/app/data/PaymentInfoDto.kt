/*
 * Describes a payment's provider, transaction id, optional link or QR payload, and expiry in
 * seconds.
 */
package com.minotro.app.data

data class PaymentInfoDto(
    val provider: String = "",
    val transactionId: String = "",
    val paymentUrl: String? = null,
    val qrPayload: String? = null,
    val expiresInSeconds: Long = 0,
)
