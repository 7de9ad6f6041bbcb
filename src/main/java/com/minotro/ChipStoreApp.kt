package com.minotro

import android.app.Application

/**
 * Inisialisasi koneksi ke API server Domino Mitra.
 *
 * Base URL menggunakan trailing slash agar path /api/... ter-join dengan benar.
 */
class ChipStoreApp : Application() {
    override fun onCreate() {
        super.onCreate()

        RepositoryProvider.init(
            baseUrl = "http://203.0.113.10/",
        )
    }
}
