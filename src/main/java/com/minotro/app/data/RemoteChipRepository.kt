/*
 * Implements the chip store over HTTP by building a Retrofit client once and turning each
 * repository call into one API request. Every request passes through the shared call wrapper, so
 * HTTP errors, unknown hosts and timeouts reach callers as IOException with a fixed message.
 * Response DTOs are converted to domain types before they are returned. The payment methods send
 * the order id, the token (empty if null) and the device clock time.
 */
package com.minotro.app.data

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * [ChipRepository] backed by the remote chip-store API via Retrofit.
 *
 * Every call suspends on [Dispatchers.IO] and maps transport/API failures
 * to an [IOException] with a user-facing message.
 */
class RemoteChipRepository(
    baseUrl: String,
) : ChipRepository {

    private val api: ChipStoreApi = Retrofit.Builder()
        .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ChipStoreApi::class.java)

    /**
     * Inactive packages are dropped before sorting. sortedBy is stable, so packages with equal
     * sortOrder keep the server's order.
     */
    override suspend fun loadPackages(type: ChipType): List<ChipPackage> = withContext(Dispatchers.IO) {
        call { api.getPackages(type.id) }
            .packages
            .map { it.toChipPackage() }
            .filter { it.active }
            .sortedBy { it.sortOrder }
    }

    override suspend fun createOrder(
        gameId: String,
        pkg: ChipPackage,
        quantity: Int,
        paymentMethod: PaymentMethod,
    ): CreatedOrder = withContext(Dispatchers.IO) {
        val response = call {
            api.createOrder(
                OrderRequest(
                    gameId,
                    pkg.id,
                    quantity,
                    paymentMethod.id,
                    pkg.type.id,
                )
            )
        }
        // Joins the order with the transaction id, payment URL, QR payload and simulate token into
        // one result.
        CreatedOrder(
            response.order.toOrder(),
            response.payment.transactionId,
            response.payment.paymentUrl,
            response.payment.qrPayload,
            response.simulateToken,
        )
    }

    override suspend fun getOrder(orderId: String): Order = withContext(Dispatchers.IO) {
        call { api.getOrder(orderId) }.order.toOrder()
    }

    override suspend fun loadOrdersByGameId(gameId: String): List<Order> = withContext(Dispatchers.IO) {
        call { api.getOrders(gameId) }.orders.map { it.toOrder() }
    }

    override suspend fun confirmPayment(
        orderId: String,
        amount: Long,
        token: String?,
    ): Order = withContext(Dispatchers.IO) {
        call {
            api.simulatePayment(
                SimulatePaymentRequest(
                    orderId,
                    token.orEmpty(),
                    System.currentTimeMillis(),
                )
            )
        }.order.toOrder()
    }

    /**
     * The response is discarded. Only a thrown exception tells the caller that the call failed.
     */
    override suspend fun failPayment(orderId: String, token: String?, reason: String) {
        withContext(Dispatchers.IO) {
            call {
                api.failPayment(
                    FailPaymentRequest(
                        orderId,
                        token.orEmpty(),
                        System.currentTimeMillis(),
                        reason,
                    )
                )
            }
        }
    }

    /**
     * Only the three listed types are replaced. Any other IOException or exception reaches the
     * caller unchanged.
     */
    private suspend fun <T> call(block: suspend () -> T): T {
        return try {
            block()
        } catch (e: HttpException) {
            throw IOException(parseMessage(e), e)
        } catch (e: UnknownHostException) {
            throw IOException("Server tidak dapat dihubungi. Periksa koneksi internet.", e)
        } catch (e: SocketTimeoutException) {
            throw IOException("Koneksi ke server timeout. Coba lagi.", e)
        }
    }

    private fun parseMessage(e: HttpException): String {
        return when (e.code()) {
            // Takes the first "error" string field from the body, so {"error":"Out of stock"}
            // yields "Out of stock". A missing body, no match or a read failure falls back to the
            // generic message.
            400, 404, 409 -> runCatching {
                e.response()?.errorBody()?.string()?.let { body ->
                    Regex("\"error\"\\s*:\\s*\"([^\"]+)\"")
                        .find(body)?.groupValues?.get(1)
                }
            }.getOrNull() ?: "Permintaan ditolak server."
            // Any other status keeps its number in the text, so 418 gives "Permintaan gagal (kode
            // 418)."
            401, 403 -> "Akses ditolak server."
            in 500..599 -> "Server sedang bermasalah. Coba beberapa saat lagi."
            else -> "Permintaan gagal (kode ${e.code()})."
        }
    }
}
