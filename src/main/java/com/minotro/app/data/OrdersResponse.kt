/*
 * Wraps a list of orders, which is empty when none are given.
 */
package com.minotro.app.data

data class OrdersResponse(val orders: List<OrderDto> = emptyList())
