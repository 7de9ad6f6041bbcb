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
