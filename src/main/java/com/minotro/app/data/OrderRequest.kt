/*
 * Carries what a client sends to order a chip package.
 */
package com.minotro.app.data

data class OrderRequest(
    val gameId: String,
    val packageId: String,
    val quantity: Int,
    val paymentMethod: String,
    val chipType: String,
)
