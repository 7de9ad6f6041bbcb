package com.minotro.app.ui

import com.minotro.app.data.ChipPackage

/**
 * Starts not loading, with no packages and a null error.
 */
data class PackageUiState(
    val loading: Boolean = false,
    val packages: List<ChipPackage> = emptyList(),
    val error: String? = null
)
