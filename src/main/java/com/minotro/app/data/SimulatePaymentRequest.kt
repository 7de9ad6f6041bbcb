package com.minotro.app.data

import com.google.gson.annotations.SerializedName

/**
 * CATATAN: nilai token dikirim di JSON key "signature" walau namanya "simulateToken".
 * [SerializedName] mempertahankan nama variabel Kotlin tetap `simulateToken` tapi wire-format `signature`.
 */
data class SimulatePaymentRequest(
    val orderId: String,
    @SerializedName("signature") val simulateToken: String,
    val timestamp: Long,
)
