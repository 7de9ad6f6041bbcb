package com.minotro

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModelProvider
import com.minotro.app.ui.MainViewModel
import java.io.File
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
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

    private val viewModel get() = ViewModelProvider(compose.activity)[MainViewModel::class.java]

    @Test
    fun startShowsBothTabs() {
        compose.onNodeWithText("Beranda").assertExists()
        compose.onNodeWithText("Riwayat").assertExists()
        compose.waitUntil(5_000) { !viewModel.packageState.value.isLoading }
        val view = compose.activity.window.decorView
        val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(picture))
        val file = File("target/first-screen.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("First screen saved to ${file.absolutePath}")
    }

    companion object {
        /** One stand-in for the whole run, unless chipstore.baseUrl already points at a running one. */
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            if (System.getProperty("chipstore.baseUrl") == null) {
                System.setProperty("chipstore.baseUrl", "http://127.0.0.1:${BackendStandIn().port}/")
            }
        }
    }
}
