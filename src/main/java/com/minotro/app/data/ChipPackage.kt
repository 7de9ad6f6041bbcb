/*
 * Models a chip package and formats its numbers for display: chip amounts become short K, M or B
 * strings rounded to one decimal, and prices become dot-grouped Rupiah text.
 */
package com.minotro.app.data

/**
 * Paket chip kartu (HU atau ZEUS) dengan jumlah chip dan harga (Rp).
 */
data class ChipPackage(
    val id: String = "",
    val type: ChipType = ChipType.HU,
    val chipAmount: Long = 0L,
    val price: Long = 0L,
    val label: String = "",
    val active: Boolean = true,
    val sortOrder: Long = 0L,
) {
    val displayChipAmount: String
        get() = formatChipAmount(chipAmount)

    val displayPrice: String
        get() = formatRupiah(price)
}

fun formatRupiah(value: Long): String {
    val text = value.toString()
    val out = StringBuilder()
    for (i in text.indices) {
        // Puts a dot before each digit whose count of remaining digits is a multiple of three, so
        // 1500000 becomes 1.500.000.
        if (i > 0 && (text.length - i) % 3 == 0) out.append('.')
        out.append(text[i])
    }
    return "Rp$out"
}

fun formatChipAmount(value: Long): String {
    return when {
        // Thresholds are checked from largest down; for example, 1250000 gives 1.25, which rounds
        // to 1.3 and returns 1.3M.
        value >= 1_000_000_000 -> trimDecimal(value / 1_000_000_000.0) + "B"
        value >= 1_000_000 -> trimDecimal(value / 1_000_000.0) + "M"
        value >= 1_000 -> trimDecimal(value / 1_000.0) + "K"
        else -> value.toString()
    }
}

// Rounds to one decimal place and drops ".0" for whole numbers.
private fun trimDecimal(value: Double): String {
    val rounded = Math.round(value * 10.0) / 10.0
    return if (rounded % 1.0 == 0.0) rounded.toLong().toString() else rounded.toString()
}
