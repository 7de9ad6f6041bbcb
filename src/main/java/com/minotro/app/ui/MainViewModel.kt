/*
 * Holds the Chip Store screen state as four StateFlows (selected chip type, package list, checkout
 * form and order history), and only this class's actions change them. Choosing a type or finishing
 * checkout reloads packages through the repository. submitOrder checks the game ID, creates an
 * order and then confirms payment after a short delay, unless cancelPayment or a newer order has
 * replaced lastCreated by then. packageJob and historyJob keep only the newest load of each list
 * running, and friendlyMessage turns repository errors into user text.
 */
package com.minotro.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.minotro.RepositoryProvider
import com.minotro.app.data.ChipPackage
import com.minotro.app.data.ChipType
import com.minotro.app.data.CreatedOrder
import com.minotro.app.data.PaymentMethod
import com.minotro.app.data.PaymentStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State + aksi UI Chip Store. Repository diambil dari [RepositoryProvider].
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The repository is read once, when the view model is constructed, and every action of this
     * instance uses it.
     */
    private val repository = RepositoryProvider.repository()

    private val _selectedType = MutableStateFlow(ChipType.HU)
    val selectedType: StateFlow<ChipType> = _selectedType.asStateFlow()

    private val _packageState = MutableStateFlow(PackageUiState())
    val packageState: StateFlow<PackageUiState> = _packageState.asStateFlow()

    private val _checkoutState = MutableStateFlow(CheckoutUiState())
    val checkoutState: StateFlow<CheckoutUiState> = _checkoutState.asStateFlow()

    private val _historyState = MutableStateFlow(OrderHistoryUiState())
    val historyState: StateFlow<OrderHistoryUiState> = _historyState.asStateFlow()

    /**
     * Holds the order awaiting payment. It is set after a successful create and cleared on
     * confirmation or cancel, and requestPayment compares against it by identity.
     */
    private var lastCreated: CreatedOrder? = null
    /**
     * Both jobs are cancelled before a new load starts, so a slower earlier result cannot
     * overwrite a newer one.
     */
    private var historyJob: Job? = null
    private var packageJob: Job? = null

    init {
        // Packages for the initial HU type load as soon as the view model exists.
        refreshPackages()
    }

    fun selectType(type: ChipType) {
        // Re-selecting the current type is ignored, so no reload happens.
        if (_selectedType.value == type) return
        _selectedType.value = type
        // The whole state is replaced, so the previous type's items stop showing while the new
        // load runs.
        _packageState.value = PackageUiState(isLoading = true)
        refreshPackages()
    }

    fun refreshPackages() {
        // The type is read before launching, so the load uses the type selected at call time.
        val type = _selectedType.value
        packageJob?.cancel()
        packageJob = viewModelScope.launch {
            _packageState.update { it.copy(isLoading = true, errorMessage = null) }
            runCatching { repository.loadPackages(type) }
                .onSuccess { packages ->
                    _packageState.value = PackageUiState(isLoading = false, items = packages, errorMessage = null)
                }
                .onFailure { throwable ->
                    _packageState.value = PackageUiState(
                        isLoading = false,
                        items = emptyList(),
                        errorMessage = throwable.friendlyMessage(),
                    )
                }
        }
    }

    fun openCheckout(pkg: ChipPackage) {
        _checkoutState.value = CheckoutUiState(selectedPackage = pkg)
    }

    fun closeCheckout() {
        if (_checkoutState.value.submitting) return
        _checkoutState.value = CheckoutUiState()
    }

    fun setQuantity(quantity: Int) {
        // Quantity is clamped to MIN_QTY..MAX_QTY, so 0 becomes 1 and 1500 becomes 999.
        _checkoutState.update { it.copy(quantity = quantity.coerceIn(MIN_QTY, MAX_QTY)) }
    }

    fun setPaymentMethod(method: PaymentMethod) {
        _checkoutState.update { it.copy(paymentMethod = method) }
    }

    fun setGameId(gameId: String) {
        // Non-digits are dropped, so "12a-34" becomes "1234". Editing the ID also clears any
        // earlier error.
        val digitsOnly = gameId.filter { it.isDigit() }
        _checkoutState.update { it.copy(gameId = digitsOnly, errorMessage = null) }
    }

    fun submitOrder() {
        val state = _checkoutState.value
        val pkg = state.selectedPackage ?: return
        // While a request is running, further submits return here.
        if (state.submitting) return

        // The check counts only digits, because setGameId filters the rest out. For example, "123"
        // is rejected without any request.
        if (state.gameId.length < MIN_GAME_ID) {
            _checkoutState.update { it.copy(errorMessage = "Masukkan ID game minimal 4 digit angka.") }
            return
        }

        viewModelScope.launch {
            _checkoutState.update { it.copy(submitting = true, errorMessage = null) }

            runCatching {
                // The values come from the snapshot taken when submitOrder was called, so edits
                // made during the request do not change this order.
                repository.createOrder(
                    gameId = state.gameId,
                    pkg = pkg,
                    quantity = state.quantity,
                    paymentMethod = state.paymentMethod,
                )
            }
                .onSuccess { created ->
                    lastCreated = created
                    _checkoutState.update { it.copy(submitting = false, order = created.order) }
                    // The created order is shown as pending, and the delayed payment confirmation
                    // starts.
                    requestPayment(created)
                }
                .onFailure { throwable ->
                    _checkoutState.update {
                        it.copy(submitting = false, errorMessage = throwable.friendlyMessage())
                    }
                }
        }
    }

    /** Demo: simulasi konfirmasi pembayaran setelah jeda singkat. */
    private fun requestPayment(created: CreatedOrder) {
        viewModelScope.launch {
            // The code waits 1500 ms before confirming.
            delay(PAYMENT_DEMO_DELAY_MS)
            // If cancelPayment cleared lastCreated during the wait, or a newer order replaced it,
            // this confirmation is skipped.
            if (lastCreated === created) confirmPaid(created)
        }
    }

    private suspend fun confirmPaid(created: CreatedOrder) {
        runCatching {
            // Payment is confirmed with the order's id, total price and simulate token.
            repository.confirmPayment(
                orderId = created.order.id,
                amount = created.order.totalPrice,
                token = created.simulateToken,
            )
        }.onSuccess { paid ->
            lastCreated = null
            // On success the pending order is replaced by the paid one.
            _checkoutState.update {
                it.copy(
                    submitting = false,
                    order = null,
                    paidOrder = paid,
                )
            }
        }.onFailure { throwable ->
            _checkoutState.update {
                // On failure the pending order is dropped and the mapped error is shown.
                it.copy(
                    submitting = false,
                    errorMessage = throwable.friendlyMessage(),
                    order = null,
                )
            }
        }
    }

    /** Membatalkan pembayaran order terakhir yang dibuat. */
    fun cancelPayment() {
        val created = lastCreated ?: return
        // lastCreated is cleared before the call, so the delayed confirmation in requestPayment
        // sees a mismatch and skips.
        lastCreated = null
        viewModelScope.launch {
            runCatching {
                repository.failPayment(
                    orderId = created.order.id,
                    token = created.simulateToken,
                    reason = "dibatalkan pembeli",
                )
            }
            // The state is set to cancelled whether or not failPayment succeeded, because its
            // runCatching result is ignored.
            _checkoutState.update {
                it.copy(
                    submitting = false,
                    order = null,
                    errorMessage = "Pembayaran dibatalkan.",
                )
            }
        }
    }

    fun refreshOrderStatus(orderId: String) {
        viewModelScope.launch {
            runCatching { repository.getOrder(orderId) }
                .onSuccess { order ->
                    if (order != null && order.paymentStatus == PaymentStatus.PAID) {
                        _checkoutState.update {
                            it.copy(submitting = false, order = null, paidOrder = order)
                        }
                    }
                }
        }
    }

    fun finishCheckout() {
        // Checkout is reset to defaults, then packages reload for the current type.
        _checkoutState.value = CheckoutUiState()
        refreshPackages()
    }

    fun loadHistory(gameId: String) {
        // The input is filtered here, not in a setter. For example, "12-3" becomes "123", which
        // fails the length check and shows the error without a request.
        val digitsOnly = gameId.filter { it.isDigit() }
        if (digitsOnly.length < MIN_GAME_ID) {
            _historyState.value = OrderHistoryUiState(
                errorMessage = "Masukkan ID game minimal 4 digit angka.",
            )
            return
        }
        historyJob?.cancel()
        historyJob = viewModelScope.launch {
            // Earlier items are cleared while the new query runs.
            _historyState.value = OrderHistoryUiState(isLoading = true)
            runCatching { repository.loadOrdersByGameId(digitsOnly) }
                .onSuccess { orders ->
                    _historyState.value = OrderHistoryUiState(items = orders)
                }
                .onFailure { throwable ->
                    _historyState.value = OrderHistoryUiState(
                        errorMessage = throwable.friendlyMessage(),
                    )
                }
        }
    }

    private fun Throwable.friendlyMessage(): String {
        // A null message gives generic text. Otherwise the checks below run in order, ignoring
        // case, and the first substring match picks the message.
        val raw = message ?: return "Terjadi kesalahan. Coba lagi."
        return when {
            raw.contains("Server tidak dapat dihubungi", ignoreCase = true) ->
                "Tidak dapat terhubung ke server Chip Store. Pastikan backend berjalan."
            raw.contains("timeout", ignoreCase = true) ->
                "Koneksi timeout. Periksa sinyal internet lalu coba lagi."
            raw.contains("FAILED_PRECONDITION", ignoreCase = true) ->
                "Server membutuhkan index Firestore. Buat index pada folder server/ (firestore.indexes.json)."
            else -> raw
        }
    }

    companion object {
        /**
         * These are the quantity bounds for setQuantity and the minimum digit count used by
         * submitOrder and loadHistory.
         */
        const val MIN_QTY = 1
        const val MAX_QTY = 999
        const val MIN_GAME_ID = 4
        private const val PAYMENT_DEMO_DELAY_MS = 1_500L
    }
}
