/*
 * Checks how RemoteChipRepository turns HTTP failures into messages, using MockWebServer, plus the
 * formatting helpers and the fallbacks for unknown ids.
 */
package com.minotro.app.data

import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class RemoteChipRepositoryTest {

    /**
     * As a rule, MockWebServer starts before each test and shuts down after it.
     */
    @get:Rule
    val server = MockWebServer()

    /**
     * loadPackages is only a probe; this returns the thrown exception's message, or null if the
     * call succeeds.
     */
    private fun failure(repository: ChipRepository): String? =
        runCatching { runBlocking { repository.loadPackages(ChipType.HU) } }.exceptionOrNull()?.message

    private fun failureFor(status: Int, body: String = ""): String? {
        // Each call queues exactly one response, and the probe consumes it.
        server.enqueue(MockResponse().setResponseCode(status).setBody(body))
        return failure(RemoteChipRepository(baseUrl = server.url("/").toString()))
    }

    @Test
    fun httpErrorsReadAsTheServersTextOrAFallback() {
        // For 400, 404 and 409 the body's error field becomes the message; the same 409 without
        // that field falls back to a fixed text.
        for (status in listOf(400, 404, 409)) {
            assertEquals("stok habis", failureFor(status, """{"error": "stok habis", "code": "OUT_OF_STOCK"}"""))
        }
        assertEquals("Permintaan ditolak server.", failureFor(409, """{"code": "CONFLICT"}"""))
        assertEquals("Akses ditolak server.", failureFor(401))
        assertEquals("Akses ditolak server.", failureFor(403))
        assertEquals("Server sedang bermasalah. Coba beberapa saat lagi.", failureFor(502))
        assertEquals("Permintaan gagal (kode 418).", failureFor(418))
    }

    @Test
    fun anUnknownHostReadsAsUnreachable() {
        assertEquals(
            "Server tidak dapat dihubungi. Periksa koneksi internet.",
            failure(RemoteChipRepository(baseUrl = "http://chipstore.invalid")),
        )
    }

    @Test
    fun amountsAreFormattedForReading() {
        assertEquals("Rp0", formatRupiah(0))
        assertEquals("Rp999", formatRupiah(999))
        assertEquals("Rp1.000", formatRupiah(1_000))
        assertEquals("Rp1.234.567", formatRupiah(1_234_567))
        assertEquals("999", formatChipAmount(999))
        // Chip amounts keep at most one decimal and drop ".0": 1,240,000 gives "1.2M", 60,000,000
        // gives "60M".
        assertEquals("1.5K", formatChipAmount(1_500))
        assertEquals("60M", formatChipAmount(60_000_000))
        assertEquals("1.2M", formatChipAmount(1_240_000))
        assertEquals("2.5B", formatChipAmount(2_500_000_000))
    }

    @Test
    fun unknownIdsAndBlankStatusFallBack() {
        assertEquals(ChipType.ZEUS, ChipType.fromId("zeus"))
        assertEquals(ChipType.HU, ChipType.fromId("GOLD"))
        assertEquals(ChipType.HU, ChipType.fromId(null))
        assertEquals(PaymentMethod.DANA, PaymentMethod.fromId("dana"))
        assertEquals(PaymentMethod.QRIS, PaymentMethod.fromId("BCA"))
        assertEquals(PaymentMethod.QRIS, PaymentMethod.fromId(null))
        // A blank status string maps to PENDING, the same as a missing one.
        assertEquals(PaymentStatus.PENDING, OrderDto(paymentStatus = " ").toOrder().paymentStatus)
        assertEquals(PaymentStatus.PAID, OrderDto(paymentStatus = "PAID").toOrder().paymentStatus)
    }
}
