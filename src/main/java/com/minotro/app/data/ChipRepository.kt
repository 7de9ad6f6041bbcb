/*
 * Declares suspending operations to load packages and orders, create an order and settle or fail
 * its payment; getOrder may return null instead of an order.
 */
package com.minotro.app.data

interface ChipRepository {
    suspend fun loadPackages(type: ChipType): List<ChipPackage>
    suspend fun loadOrdersByGameId(gameId: String): List<Order>
    suspend fun createOrder(
        gameId: String,
        pkg: ChipPackage,
        quantity: Int,
        paymentMethod: PaymentMethod,
    ): CreatedOrder

    suspend fun getOrder(orderId: String): Order?
    suspend fun confirmPayment(orderId: String, amount: Long, token: String?): Order
    suspend fun failPayment(orderId: String, token: String?, reason: String)
}
