package com.minotro.app.ui

import com.minotro.app.data.Order

/**
 * Defaults mean not loading, no orders and no error message.
 */
data class OrderHistoryUiState(
    val loading: Boolean = false,
    val orders: List<Order> = emptyList(),
    val error: String? = null
)
