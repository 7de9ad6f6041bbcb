package com.minotro

import android.app.Application

/**
 * Inisialisasi koneksi ke API server Domino Mitra.
 *
 * Base URL menggunakan trailing slash agar path /api/... ter-join dengan benar.
 * System property `chipstore.baseUrl` mengarahkannya ke server lain (mis. stand-in di stubs/).
 */
class ChipStoreApp : Application() {
    override fun onCreate() {
        super.onCreate()

        RepositoryProvider.init(
            baseUrl = System.getProperty("chipstore.baseUrl") ?: "http://203.0.113.10/",
        )
    }
}
