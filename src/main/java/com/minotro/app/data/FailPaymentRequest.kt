/*
 * Holds a payment-failure request; Gson serializes simulateToken under the JSON key signature.
 */
package com.minotro.app.data

import com.google.gson.annotations.SerializedName

data class FailPaymentRequest(
    val orderId: String,
    @SerializedName("signature") val simulateToken: String,
    val timestamp: Long,
    val reason: String,
)
