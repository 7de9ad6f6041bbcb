/*
 * Loading flag, loaded chip packages and optional error for a package list.
 */
package com.minotro.app.ui

import com.minotro.app.data.ChipPackage

data class PackageUiState(
    val isLoading: Boolean = false,
    val items: List<ChipPackage> = emptyList(),
    val errorMessage: String? = null
)
