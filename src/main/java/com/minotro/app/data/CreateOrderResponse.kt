/*
 * Holds the order-creation reply: the order, payment details and an optional simulateToken.
 */
package com.minotro.app.data

data class CreateOrderResponse(
    val order: OrderDto,
    val payment: PaymentInfoDto,
    val simulateToken: String? = null,
)
