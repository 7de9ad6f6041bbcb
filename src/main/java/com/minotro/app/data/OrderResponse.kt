/*
 * Wraps the single OrderDto returned for an order.
 */
package com.minotro.app.data

data class OrderResponse(val order: OrderDto)
