/*
 * Payment methods, each pairing a wire id with a display label.
 */
package com.minotro.app.data

enum class PaymentMethod(val id: String, val label: String) {
    QRIS("QRIS", "QRIS (semua e-wallet & bank)"),
    DANA("DANA", "DANA"),
    OVO("OVO", "OVO"),
    GOPAY("GOPAY", "GoPay");

    companion object {
        /**
         * Matches ignoring case; a null or unknown id yields QRIS.
         */
        fun fromId(id: String?): PaymentMethod =
            values().firstOrNull { it.id.equals(id, ignoreCase = true) } ?: QRIS
    }
}
