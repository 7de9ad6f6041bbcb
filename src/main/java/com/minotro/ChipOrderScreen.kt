/*
 * Draws the Chip Store screens from the StateFlows of MainViewModel and sends every tap back as a
 * call on that view model, so the screen keeps almost no state of its own. The home tab shows
 * either the package list or the checkout, depending only on whether checkoutState holds a
 * selectedPackage. Inside checkout, the order fields choose one of three phases: a paid order
 * first, then a pending order, otherwise the order form. The only local state is the game id typed
 * on the history tab, which is kept apart from the checkout's game id. The shared helpers Page,
 * ErrorText, GameIdField and OrderSummary keep layout and wording the same across both tabs.
 */
package com.minotro

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.minotro.app.data.ChipType
import com.minotro.app.data.Order
import com.minotro.app.data.PaymentMethod
import com.minotro.app.data.formatRupiah
import com.minotro.app.ui.CheckoutUiState
import com.minotro.app.ui.MainViewModel
import com.minotro.app.ui.StoreTabs
import com.minotro.app.ui.theme.ChipStoreTheme

/**
 * Seluruh UI Chip Store: tab Beranda (paket dan checkout) dan Riwayat, di atas [MainViewModel].
 */
@Composable
fun ChipOrderScreen(viewModel: MainViewModel = viewModel()) {
    // Everything below reads its colours and typography from MaterialTheme, so those values come
    // from ChipStoreTheme.
    ChipStoreTheme {
        // Collecting checkout at this level means a change to selectedPackage swaps the whole home
        // tab between HomeTab and CheckoutPane.
        val checkout by viewModel.checkoutState.collectAsState()
        StoreTabs(
            home = {
                if (checkout.selectedPackage == null) HomeTab(viewModel) else CheckoutPane(viewModel, checkout)
            },
            history = { HistoryTab(viewModel) },
        )
    }
}

@Composable
private fun Page(content: @Composable ColumnScope.() -> Unit) {
    // verticalScroll comes before padding, so the 16 dp padding scrolls with the content; tall
    // pages therefore need performScrollTo in tests.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = content,
    )
}

@Composable
private fun ErrorText(message: String?) {
    // A null message composes nothing and takes no space, so callers pass their nullable
    // errorMessage straight in.
    message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
}

@Composable
private fun GameIdField(value: String, onValueChange: (String) -> Unit) {
    // KeyboardType.Number only chooses the keyboard; typed text is not filtered, and any character
    // still reaches onValueChange.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text("ID game") },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun HomeTab(viewModel: MainViewModel) {
    val selectedType by viewModel.selectedType.collectAsState()
    val state by viewModel.packageState.collectAsState()
    Page {
        // The banner is decorative (null description), and FillBounds stretches it to the full
        // width and 120 dp without keeping its aspect ratio.
        Image(
            painter = painterResource(R.drawable.banner_hero),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().height(120.dp),
            contentScale = ContentScale.FillBounds,
        )
        Text("Pilih jenis chip", style = MaterialTheme.typography.titleMedium)
        // One card per ChipType in enum declaration order; the chosen type is highlighted by
        // comparing it with selectedType from the view model.
        ChipType.entries.forEach { type ->
            Card(
                onClick = { viewModel.selectType(type) },
                modifier = Modifier.fillMaxWidth(),
                colors = if (type == selectedType) {
                    CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                } else {
                    CardDefaults.cardColors()
                },
            ) {
                Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Only ZEUS has its own icon; every other ChipType shows icon_hu.
                    Image(
                        painter = painterResource(if (type == ChipType.ZEUS) R.drawable.icon_zeus else R.drawable.icon_hu),
                        contentDescription = null,
                        modifier = Modifier.size(40.dp),
                    )
                    Column(modifier = Modifier.padding(start = 12.dp)) {
                        Text(type.label, fontWeight = FontWeight.Bold)
                        Text(type.description, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
        when {
            // Branch order matters: while isLoading is true, neither an error nor previously
            // loaded items are shown, and items show only when errorMessage is null.
            state.isLoading -> CircularProgressIndicator()
            state.errorMessage != null -> {
                ErrorText(state.errorMessage)
                // Retry only asks the view model to reload; the spinner appears through
                // packageState, not here.
                Button(onClick = viewModel::refreshPackages) { Text("Coba lagi") }
            }
            else -> state.items.forEach { pkg ->
                Card(onClick = { viewModel.openCheckout(pkg) }, modifier = Modifier.fillMaxWidth()) {
                    // Tapping the surrounding card passes this whole package to openCheckout; the
                    // home tab switches to CheckoutPane when that sets selectedPackage.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(12.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Column {
                            Text(pkg.label, fontWeight = FontWeight.Bold)
                            // The label reads like "500M chip" (tests expect exactly this for a
                            // Zeus package).
                            Text("${pkg.displayChipAmount} chip")
                        }
                        Text(pkg.displayPrice, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

@Composable
private fun CheckoutPane(viewModel: MainViewModel, state: CheckoutUiState) {
    // Returns without drawing anything when no package is selected, so pkg below is never null.
    val pkg = state.selectedPackage ?: return
    val pending = state.order
    val paid = state.paidOrder
    Page {
        Text("Checkout", style = MaterialTheme.typography.titleLarge)
        Text("${pkg.type.label} · ${pkg.label}", fontWeight = FontWeight.Bold)
        Text("${pkg.displayChipAmount} chip · ${pkg.displayPrice}")
        // A paid order is checked before a pending one, so if both are set the success view wins
        // and the cancel and status buttons disappear.
        when {
            paid != null -> {
                Text("Pembayaran berhasil", style = MaterialTheme.typography.titleMedium)
                OrderSummary(paid)
                Button(onClick = viewModel::finishCheckout) { Text("Selesai") }
            }
            pending != null -> {
                Text("Menunggu pembayaran...", style = MaterialTheme.typography.titleMedium)
                OrderSummary(pending)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = viewModel::cancelPayment) { Text("Batalkan") }
                    // Status checks go by the pending order's id; the phase changes only when the
                    // view model fills paidOrder.
                    Button(onClick = { viewModel.refreshOrderStatus(pending.id) }) { Text("Cek status") }
                }
            }
            else -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Jumlah")
                    // The screen sends quantity − 1 and + 1 without any check and leaves the range
                    // to setQuantity; the tests expect 1 to 999.
                    OutlinedButton(onClick = { viewModel.setQuantity(state.quantity - 1) }) { Text("-") }
                    Text("${state.quantity}", modifier = Modifier.padding(horizontal = 16.dp))
                    OutlinedButton(onClick = { viewModel.setQuantity(state.quantity + 1) }) { Text("+") }
                }
                Text("Metode pembayaran", style = MaterialTheme.typography.titleSmall)
                PaymentMethod.entries.forEach { method ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .selectable(selected = method == state.paymentMethod, onClick = { viewModel.setPaymentMethod(method) }),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // With onClick = null, the row's selectable modifier handles the tap, so
                        // the label and the button form one click target.
                        RadioButton(selected = method == state.paymentMethod, onClick = null)
                        Text(method.label)
                    }
                }
                // This game id lives in checkoutState and is independent of the one typed on the
                // history tab.
                GameIdField(value = state.gameId, onValueChange = viewModel::setGameId)
                // The total is worked out here, not taken from the server: a package at 32,000
                // with quantity 2 shows "Total: Rp64.000".
                Text("Total: ${formatRupiah(pkg.price * state.quantity)}", fontWeight = FontWeight.Bold)
                // Disabled while submitting, so a second tap cannot send the order twice; the
                // label shows the progress text meanwhile.
                Button(onClick = viewModel::submitOrder, enabled = !state.submitting, modifier = Modifier.fillMaxWidth()) {
                    Text(if (state.submitting) "Memproses..." else "Pesan sekarang")
                }
                // Going back is also blocked during submission, so the pane cannot close under a
                // request still in progress.
                TextButton(onClick = viewModel::closeCheckout, enabled = !state.submitting) { Text("Kembali") }
            }
        }
        // Placed after the when block, so errors show under whichever phase is active, including
        // the message after a cancelled payment.
        ErrorText(state.errorMessage)
    }
}

@Composable
private fun OrderSummary(order: Order) {
    // The status enum is printed by string template, producing text such as "Status: PAID" that
    // the tests look for.
    Text("ID pesanan: ${order.id}")
    Text("Total: ${order.displayTotal}", fontWeight = FontWeight.Bold)
    Text("Status: ${order.paymentStatus}")
}

@Composable
private fun HistoryTab(viewModel: MainViewModel) {
    val state by viewModel.historyState.collectAsState()
    // rememberSaveable keeps the typed id across recomposition and configuration changes, but only
    // for this tab.
    var gameId by rememberSaveable { mutableStateOf("") }
    Page {
        GameIdField(value = gameId, onValueChange = { gameId = it })
        // The raw field text goes to loadHistory; the "at least 4 digits" message the tests expect
        // comes back through historyState.
        Button(onClick = { viewModel.loadHistory(gameId) }, modifier = Modifier.fillMaxWidth()) { Text("Cari pesanan") }
        // Unlike HomeTab, spinner, error and items are not exclusive here, so old results can stay
        // visible while a new search loads.
        if (state.isLoading) CircularProgressIndicator()
        ErrorText(state.errorMessage)
        state.items.forEach { order ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text("${order.packageLabel} · ${order.chipType.label}", fontWeight = FontWeight.Bold)
                    Text("Jumlah ${order.quantity} · ${order.displayTotal}")
                    // Orders store the payment method as a string id; fromId maps it back to a
                    // label, and the tests expect unknown ids to fall back to QRIS.
                    Text(PaymentMethod.fromId(order.paymentMethod).label)
                    Text("Status: ${order.paymentStatus}")
                }
            }
        }
    }
}
