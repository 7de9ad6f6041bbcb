/*
 * Runs the real MainActivity under Robolectric against the loopback backend that startBackend
 * starts once per class, mixing UI clicks with direct calls on the view model and the repository.
 * The view model is fetched from the activity's ViewModelProvider so that assertions read the same
 * state the screen draws. Network work finishes off the test thread, so each step that waits on
 * the server goes through waitUntil with a 10-second limit; waitUntil throws when that limit is
 * reached. Delays the app posts on the main thread are moved forward with ShadowLooper.
 */
package com.minotro

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.minotro.app.data.ChipPackage
import com.minotro.app.data.Order
import com.minotro.app.data.PaymentMethod
import com.minotro.app.data.PaymentStatus
import com.minotro.app.data.formatRupiah
import com.minotro.app.ui.MainViewModel
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubs.BackendStandIn

/**
 * The app as the manifest starts it (ChipStoreApp, then MainActivity), against the backend stand-in.
 * Run alone, [startShowsBothTabs] is the app's start: it saves a picture of the first screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChipOrderScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The provider returns the activity-scoped instance on every call rather than creating a new
     * one.
     */
    private val viewModel get() = ViewModelProvider(compose.activity)[MainViewModel::class.java]
    private val repository get() = RepositoryProvider.repository()

    /**
     * Matches by substring, so "Menunggu pembayaran" also finds "Menunggu pembayaran..."; a
     * timeout fails the test.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun loadedPackages(): List<ChipPackage> {
        // Waits on view model state rather than on the screen, then returns the list the screen is
        // drawing.
        compose.waitUntil(10_000) { viewModel.packageState.value.items.isNotEmpty() }
        return viewModel.packageState.value.items
    }

    private fun submitWithGameId(gameId: String) {
        compose.onNodeWithText("ID game").performTextInput(gameId)
        // The button sits low on the scrolling Page, so it is scrolled into view before the click.
        compose.onNodeWithText("Pesan sekarang").performScrollTo().performClick()
    }

    private fun searchHistory(gameId: String) {
        compose.onNodeWithText("Riwayat").performClick()
        compose.onNodeWithText("ID game").performTextInput(gameId)
        compose.onNodeWithText("Cari pesanan").performClick()
    }

    private fun placeOrder(gameId: String): Order {
        // Always orders the first listed package, at the starting quantity and default payment
        // method.
        compose.onNodeWithText(loadedPackages().first().label).performClick()
        submitWithGameId(gameId)
        waitFor("Menunggu pembayaran")
        // The pending text only shows when order is set, so the !! holds once the wait succeeds.
        return viewModel.checkoutState.value.order!!
    }

    @Test
    fun startShowsBothTabs() {
        compose.onNodeWithText("Beranda").assertExists()
        compose.onNodeWithText("Riwayat").assertExists()
        // Waiting for loading to end makes the picture show packages or an error rather than the
        // spinner.
        compose.waitUntil(10_000) { !viewModel.packageState.value.isLoading }
        val view = compose.activity.window.decorView
        // NATIVE graphics mode is what makes view.draw produce real pixels here; the file path is
        // relative to the working directory.
        val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(picture))
        val file = File("target/first-screen.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("First screen saved to ${file.absolutePath}")
    }

    @Test
    fun choosingZeusListsItsActivePackagesInSortOrder() {
        loadedPackages()
        compose.onNodeWithText("Kartu Zeus").performClick()
        // This relies on the catalogue the backend serves: exactly these three Zeus labels in this
        // order, and no "Zeus 100M".
        waitFor("Zeus 500M")
        assertEquals(listOf("Zeus 500M", "Zeus 2B", "Zeus 10B"), viewModel.packageState.value.items.map { it.label })
        compose.onNodeWithText("Zeus 100M").assertDoesNotExist()
        compose.onNodeWithText("500M chip").assertExists()
        compose.onNodeWithText("Rp32.000").assertExists()
    }

    @Test
    fun orderingTwoWithDanaEndsInThePaidOrder() {
        val pkg = loadedPackages().first()
        compose.onNodeWithText(pkg.label).performClick()
        // One "+" from the starting quantity of 1 gives 2, so the expected total is price × 2.
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("DANA").performScrollTo().performClick()
        compose.onNodeWithText("Total: ${formatRupiah(pkg.price * 2)}").assertExists()
        submitWithGameId("55500")
        waitFor("Menunggu pembayaran")
        // Advancing the main looper two seconds runs work the app posted with a delay; the order
        // must then become paid with no further tap.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        waitFor("Pembayaran berhasil")
        val paid = viewModel.checkoutState.value.paidOrder!!
        assertEquals(PaymentStatus.PAID, paid.paymentStatus)
        assertEquals(pkg.price * 2, paid.totalPrice)
        assertEquals("DANA", paid.paymentMethod)
        compose.onNodeWithText("Total: ${paid.displayTotal}").assertExists()
        compose.onNodeWithText("Selesai").performClick()
        waitFor("Pilih jenis chip")
    }

    @Test
    fun cancellingAPendingPaymentLeavesTheOrderFailed() {
        val order = placeOrder("55501")
        compose.onNodeWithText("Batalkan").performClick()
        waitFor("Pembayaran dibatalkan.")
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // A demo confirmation that still ran would replace the message with the server's refusal.
        runCatching { compose.waitUntil(1_000) { viewModel.checkoutState.value.errorMessage != "Pembayaran dibatalkan." } }
        // runCatching turns waitUntil's timeout, which is the expected outcome, into a no-op; the
        // message must still be on screen afterwards.
        compose.onNodeWithText("Pembayaran dibatalkan.").assertExists()
        assertNull(viewModel.checkoutState.value.paidOrder)
        // Also checks the backend's own record: the order must now be FAILED, not just hidden in
        // the UI.
        assertEquals(PaymentStatus.FAILED, runBlocking { repository.getOrder(order.id) }?.paymentStatus)
    }

    @Test
    fun checkingTheStatusShowsAPaidOrderAsPaid() {
        val pkg = loadedPackages().first()
        compose.onNodeWithText(pkg.label).performClick()
        // The order is created and confirmed on the repository directly, passing back the
        // simulateToken from creation, so the view model learns of the payment only through
        // refreshOrderStatus.
        val created = runBlocking { repository.createOrder("55502", pkg, 1, PaymentMethod.OVO) }
        runBlocking { repository.confirmPayment(created.order.id, created.order.totalPrice, created.simulateToken) }
        viewModel.refreshOrderStatus(created.order.id)
        waitFor("Pembayaran berhasil")
        compose.onNodeWithText("ID pesanan: ${created.order.id}").assertExists()
        compose.onNodeWithText("Status: PAID").assertExists()
    }

    @Test
    fun historyListsTheOrdersOfAGameId() {
        val pkg = loadedPackages().first()
        // Created without the UI; only the history search can make it appear, still PENDING
        // because it is never confirmed.
        runBlocking { repository.createOrder("55503", pkg, 3, PaymentMethod.GOPAY) }
        searchHistory("55503")
        waitFor("Status: PENDING")
        compose.onNodeWithText("${pkg.label} · ${pkg.type.label}").assertExists()
        compose.onNodeWithText("Jumlah 3 · ${formatRupiah(pkg.price * 3)}").assertExists()
        compose.onNodeWithText("GoPay").assertExists()
    }

    @Test
    fun shortGameIdsAndServerRejectionsShowTheirMessages() {
        val pkg = loadedPackages().first()
        compose.onNodeWithText(pkg.label).performClick()
        // Asserted without waiting, so the test expects the four-digit check to run before any
        // request is sent.
        submitWithGameId("12")
        compose.onNodeWithText("Masukkan ID game minimal 4 digit angka.").assertExists()

        // Copying with an id the backend does not know makes the server reject the order; its
        // message text reaches the pane.
        viewModel.openCheckout(pkg.copy(id = "tidak-ada"))
        viewModel.setGameId("55504")
        viewModel.submitOrder()
        waitFor("Paket tidak ditemukan.")

        searchHistory("99")
        compose.onNodeWithText("Masukkan ID game minimal 4 digit angka.").assertExists()
    }

    @Test
    fun quantityStaysWithinOneTo999() {
        compose.onNodeWithText(loadedPackages().first().label).performClick()
        // "-" at quantity 1 must leave it at 1, and 5,000 must come back as 999.
        compose.onNodeWithText("-").performClick()
        assertEquals(1, viewModel.checkoutState.value.quantity)
        viewModel.setQuantity(5_000)
        assertEquals(999, viewModel.checkoutState.value.quantity)
    }

    companion object {
        /** One stand-in for the whole run, unless chipstore.baseUrl already points at a running one. */
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Runs before each test's rule launches MainActivity; port 0 lets the system pick a
            // free port, which is then written into the URL.
            if (System.getProperty("chipstore.baseUrl") == null) {
                System.setProperty("chipstore.baseUrl", "http://127.0.0.1:${BackendStandIn().port}/")
            }
        }
    }
}
