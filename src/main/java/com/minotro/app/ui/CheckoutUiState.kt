/*
 * Immutable snapshot of the checkout form and its progress; it starts with no package, quantity
 * one, QRIS payment and an empty game ID.
 */
package com.minotro.app.ui

import com.minotro.app.data.ChipPackage
import com.minotro.app.data.Order
import com.minotro.app.data.PaymentMethod

data class CheckoutUiState(
    val selectedPackage: ChipPackage? = null,
    val quantity: Int = 1,
    val paymentMethod: PaymentMethod = PaymentMethod.QRIS,
    val gameId: String = "",
    val submitting: Boolean = false,
    val errorMessage: String? = null,
    val order: Order? = null,
    val paidOrder: Order? = null
)
