/*
 * Holds a chip package as received and turns it into a ChipPackage.
 */
package com.minotro.app.data

data class PackageDto(
    val id: String = "",
    val type: String = "",
    val chipAmount: Long = 0,
    val price: Long = 0,
    val label: String = "",
    val active: Boolean = true,
    val sortOrder: Long = 0,
) {
    /**
     * Copies each field across unchanged, except the type string, which ChipType.fromId converts.
     */
    fun toChipPackage(): ChipPackage = ChipPackage(
        id = id,
        type = ChipType.fromId(type),
        chipAmount = chipAmount,
        price = price,
        label = label,
        active = active,
        sortOrder = sortOrder,
    )
}
