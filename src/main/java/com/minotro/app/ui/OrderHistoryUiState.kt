/*
 * Loading flag, loaded orders and optional error for an order list.
 */
package com.minotro.app.ui

import com.minotro.app.data.Order

data class OrderHistoryUiState(
    val isLoading: Boolean = false,
    val items: List<Order> = emptyList(),
    val errorMessage: String? = null
)
