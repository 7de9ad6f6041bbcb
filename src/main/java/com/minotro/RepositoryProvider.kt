package com.minotro

import com.minotro.app.data.ChipRepository
import com.minotro.app.data.RemoteChipRepository

/**
 * Singleton repository — menyediakan [ChipRepository] yang mengakses API Domino Mitra.
 * Harus di-init via [init] sebelum [repository] dipanggil pertama kali.
 */
object RepositoryProvider {

    @Volatile
    private var instance: ChipRepository? = null

    fun init(baseUrl: String) {
        if (instance == null) {
            instance = RemoteChipRepository(baseUrl = baseUrl)
        }
    }

    fun repository(): ChipRepository {
        return instance
            ?: error("Repository belum diinisialisasi.")
    }
}
