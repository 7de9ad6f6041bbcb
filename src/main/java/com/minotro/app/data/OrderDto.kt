package com.minotro.app.data

/**
 * Data transfer object untuk Order; chipType masih berupa id string.
 */
data class OrderDto(
    val id: String = "",
    val gameId: String = "",
    val packageId: String = "",
    val packageLabel: String = "",
    val chipType: String = "",
    val quantity: Int = 1,
    val unitPrice: Long = 0L,
    val totalPrice: Long = 0L,
    val paymentMethod: String = "",
    val paymentStatus: String = "",
    val deliveryStatus: String = "",
    val transactionId: String? = null,
    val paymentUrl: String? = null,
    val createdAt: Long = 0L,
    val paidAt: Long? = null,
) {
    /** Konversi ke domain object [Order]. */
    fun toOrder(): Order = Order(
        id = id,
        gameId = gameId,
        packageId = packageId,
        packageLabel = packageLabel,
        chipType = ChipType.fromId(chipType),
        quantity = quantity,
        unitPrice = unitPrice,
        totalPrice = totalPrice,
        paymentMethod = paymentMethod,
        paymentStatus = paymentStatus.ifBlank { PaymentStatus.PENDING },
        deliveryStatus = deliveryStatus,
        transactionId = transactionId,
        paymentUrl = paymentUrl,
        createdAtMillis = createdAt,
        paidAtMillis = paidAt,
    )
}
