/*
 * Result of a simulated payment: the order, a success flag and an already-paid flag.
 */
package com.minotro.app.data

data class SimulatePaymentResponse(
    val ok: Boolean = false,
    val order: OrderDto,
    val alreadyPaid: Boolean = false,
)
