/*
 * Holds an error body with a message and code; each defaults to null.
 */
package com.minotro.app.data

data class ErrorResponse(
    val error: String? = null,
    val code: String? = null,
)
