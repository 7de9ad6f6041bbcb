/*
 * Maps each repository call onto an HTTP endpoint; paths have no leading slash, so Retrofit
 * resolves them beneath the base URL's own path.
 */
package com.minotro.app.data

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * API Retrofit ke Domino Mitra backend server.
 */
interface ChipStoreApi {

    @GET("api/packages")
    suspend fun getPackages(@Query("type") type: String): PackagesResponse

    @GET("api/orders")
    suspend fun getOrders(@Query("gameId") gameId: String): OrdersResponse

    @POST("api/orders")
    suspend fun createOrder(@Body request: OrderRequest): CreateOrderResponse

    @GET("api/orders/{orderId}")
    suspend fun getOrder(@Path("orderId") orderId: String): OrderResponse

    /**
     * Simulated payment and failure both return SimulatePaymentResponse, so callers read either
     * outcome the same way.
     */
    @POST("api/payments/simulate")
    suspend fun simulatePayment(@Body request: SimulatePaymentRequest): SimulatePaymentResponse

    @POST("api/payments/fail")
    suspend fun failPayment(@Body request: FailPaymentRequest): SimulatePaymentResponse
}
