// Stand-in of the chip store backend, which can't be had here. It serves the six paths of ChipStoreApi
// on a loopback port: the catalogue comes from stubs/packages.json, orders are kept in memory.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.minotro.app.data.CreateOrderResponse
import com.minotro.app.data.ErrorResponse
import com.minotro.app.data.FailPaymentRequest
import com.minotro.app.data.OrderDto
import com.minotro.app.data.OrderRequest
import com.minotro.app.data.OrderResponse
import com.minotro.app.data.OrdersResponse
import com.minotro.app.data.PackagesResponse
import com.minotro.app.data.PaymentInfoDto
import com.minotro.app.data.PaymentStatus
import com.minotro.app.data.SimulatePaymentRequest
import com.minotro.app.data.SimulatePaymentResponse
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

/**
 * Each request goes through handle, which decodes the query string and passes method, trimmed
 * path, query and body to route; route runs one request at a time, so the order map and the id
 * counter are changed by only one thread at once. create gives out sequential ORD ids and a random
 * token in CreateOrderResponse, and settle needs that token back to move a PENDING order to PAID
 * or FAILED once. Asking again for the status an order already has answers ok, while any other
 * change answers 409. A Rejected becomes its own status code, and a JSON or null error becomes
 * 400, each sent back as an ErrorResponse.
 */
class BackendStandIn(port: Int = 0, catalogue: File = File("stubs/packages.json")) {

    private class Rejected(val status: Int, val code: String, message: String) : Exception(message)

    private class Entry(var order: OrderDto, val token: String)

    private val gson = Gson()
    private val packages = gson.fromJson(catalogue.readText(), PackagesResponse::class.java).packages
    private val orders = LinkedHashMap<String, Entry>()
    private var nextId = 1
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = server.address.port

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val (status, answer) = try {
            200 to route(exchange.requestMethod, exchange.requestURI.path.trim('/'), query, exchange.requestBody.reader().readText())
        } catch (e: Rejected) {
            e.status to ErrorResponse(e.message, e.code)
        } catch (e: JsonParseException) {
            400 to ErrorResponse("Permintaan tidak valid.", "BAD_REQUEST")
        } catch (e: NullPointerException) {
            400 to ErrorResponse("Permintaan tidak lengkap.", "BAD_REQUEST")
        }
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @Synchronized
    private fun route(method: String, path: String, query: Map<String, String>, body: String): Any = when {
        method == "GET" && path == "api/packages" ->
            PackagesResponse(packages.filter { query["type"] == null || it.type.equals(query["type"], ignoreCase = true) })
        method == "GET" && path == "api/orders" -> {
            val gameId = query["gameId"] ?: throw Rejected(400, "INVALID_GAME_ID", "ID game wajib diisi.")
            OrdersResponse(orders.values.map { it.order }.filter { it.gameId == gameId }.reversed())
        }
        method == "POST" && path == "api/orders" -> create(gson.fromJson(body, OrderRequest::class.java)!!)
        method == "GET" && path.startsWith("api/orders/") -> OrderResponse(find(path.removePrefix("api/orders/")).order)
        method == "POST" && path == "api/payments/simulate" ->
            gson.fromJson(body, SimulatePaymentRequest::class.java)!!.let { settle(it.orderId, it.simulateToken, PaymentStatus.PAID) }
        method == "POST" && path == "api/payments/fail" ->
            gson.fromJson(body, FailPaymentRequest::class.java)!!.let { settle(it.orderId, it.simulateToken, PaymentStatus.FAILED) }
        else -> throw Rejected(404, "NOT_FOUND", "Alamat tidak dikenal.")
    }

    private fun create(request: OrderRequest): CreateOrderResponse {
        val pkg = packages.firstOrNull { it.id == request.packageId && it.active }
            ?: throw Rejected(400, "PACKAGE_NOT_FOUND", "Paket tidak ditemukan.")
        if (request.quantity !in 1..999) throw Rejected(400, "INVALID_QUANTITY", "Jumlah harus 1 sampai 999.")
        if (request.gameId.isBlank()) throw Rejected(400, "INVALID_GAME_ID", "ID game wajib diisi.")
        val id = "ORD-%05d".format(nextId++)
        val transactionId = "TRX-${UUID.randomUUID().toString().substringBefore('-').uppercase()}"
        val paymentUrl = "http://127.0.0.1:$port/api/orders/$id"
        val order = OrderDto(
            id = id,
            gameId = request.gameId,
            packageId = pkg.id,
            packageLabel = pkg.label,
            chipType = pkg.type,
            quantity = request.quantity,
            unitPrice = pkg.price,
            totalPrice = pkg.price * request.quantity,
            paymentMethod = request.paymentMethod,
            paymentStatus = PaymentStatus.PENDING,
            deliveryStatus = "MENUNGGU",
            transactionId = transactionId,
            paymentUrl = paymentUrl,
            createdAt = System.currentTimeMillis(),
        )
        val entry = Entry(order, UUID.randomUUID().toString())
        orders[id] = entry
        val payment = PaymentInfoDto(
            provider = request.paymentMethod,
            transactionId = transactionId,
            paymentUrl = paymentUrl,
            qrPayload = "PAY|$transactionId|${order.totalPrice}",
            expiresInSeconds = 900,
        )
        return CreateOrderResponse(order, payment, entry.token)
    }

    private fun find(orderId: String): Entry =
        orders[orderId] ?: throw Rejected(404, "ORDER_NOT_FOUND", "Pesanan tidak ditemukan.")

    /** Moves a PENDING order to [status]; asking for the status that it already has changes nothing. */
    private fun settle(orderId: String, token: String?, status: String): SimulatePaymentResponse {
        val entry = find(orderId)
        if (token != entry.token) throw Rejected(403, "INVALID_SIGNATURE", "Tanda tangan tidak valid.")
        val current = entry.order.paymentStatus
        if (current == status) return SimulatePaymentResponse(ok = true, order = entry.order, alreadyPaid = status == PaymentStatus.PAID)
        if (current != PaymentStatus.PENDING) throw Rejected(409, "ORDER_$current", "Pesanan sudah berstatus $current.")
        val paid = status == PaymentStatus.PAID
        entry.order = entry.order.copy(
            paymentStatus = status,
            deliveryStatus = if (paid) "TERKIRIM" else "DIBATALKAN",
            paidAt = if (paid) System.currentTimeMillis() else null,
        )
        return SimulatePaymentResponse(ok = true, order = entry.order)
    }
}

/** Starts the stand-in on 127.0.0.1, on the port given as the first argument (8080 by default). */
fun main(args: Array<String>) {
    val server = BackendStandIn(args.firstOrNull()?.toInt() ?: 8080)
    println("Stand-in of the chip store backend: http://127.0.0.1:${server.port}/")
}
