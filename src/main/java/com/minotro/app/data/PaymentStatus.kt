/*
 * Names three payment status strings as compile-time constants.
 */
package com.minotro.app.data

object PaymentStatus {
    const val PENDING = "PENDING"
    const val PAID = "PAID"
    const val FAILED = "FAILED"
}
