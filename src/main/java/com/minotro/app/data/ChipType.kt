/*
 * Lists the two chip card types, each with a server id and display text.
 */
package com.minotro.app.data

/**
 * Tipe kartu chip yang tersedia di platform Higgs Domino Mitra.
 */
enum class ChipType(val id: String, val label: String, val description: String) {
    HU(
        id = "HU",
        label = "Kartu Hu",
        description = "Chip kartu Hu Higgs Domino",
    ),
    ZEUS(
        id = "ZEUS",
        label = "Kartu Zeus",
        description = "Chip kartu Zeus Higgs Domino",
    );

    companion object {
        fun fromId(id: String?): ChipType {
            // Compares ids ignoring case, so "zeus" gives ZEUS; null or unmatched ids fall back to
            // HU.
            return entries.firstOrNull { it.id.equals(id, ignoreCase = true) } ?: HU
        }
    }
}
