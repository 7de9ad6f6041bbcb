/*
 * Holds one purchase order's fields, each defaulted so an order can be built from partial data,
 * with payment status defaulting to PENDING.
 */
package com.minotro.app.data

/**
 * Pesanan sebagai domain object; dipetakan dari [OrderDto] lewat [OrderDto.toOrder].
 */
data class Order(
    val id: String = "",
    val gameId: String = "",
    val packageId: String = "",
    val packageLabel: String = "",
    val chipType: ChipType = ChipType.HU,
    val quantity: Int = 1,
    val unitPrice: Long = 0L,
    val totalPrice: Long = 0L,
    val paymentMethod: String = "",
    val paymentStatus: String = PaymentStatus.PENDING,
    val deliveryStatus: String = "",
    val transactionId: String? = null,
    val paymentUrl: String? = null,
    val createdAtMillis: Long = 0L,
    val paidAtMillis: Long? = null,
) {
    /**
     * A getter, so the text is recomputed from totalPrice on each read and is never stored as a
     * constructor field.
     */
    val displayTotal: String get() = formatRupiah(totalPrice)
}
