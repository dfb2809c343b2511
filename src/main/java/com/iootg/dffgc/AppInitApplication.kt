package com.iootg.dffgc

import android.app.Application
import android.content.Context
import com.tencent.mmkv.MMKV

/**
 * Holds the application context for the code that has no other, and opens the key-value store
 * before any screen reads it.
 */
class AppInitApplication : Application() {

    companion object {
        lateinit var contextDelegate: Context
    }

    override fun onCreate() {
        super.onCreate()
        // Set before anything else runs. Reading contextDelegate before this point throws, because
        // it is lateinit.
        contextDelegate = this
        MMKV.initialize(this)
    }
}
