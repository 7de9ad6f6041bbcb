package com.minotro.app.ui

/**
 * Private, so only this file sees it; label differs from constant names.
 */
private enum class StoreTab(val label: String) {
    BERANDA("Beranda"),
    RIWAYAT("Riwayat")
}
