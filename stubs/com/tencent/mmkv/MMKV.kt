/*
 * Stand-in for MMKV (com.tencent.mmkv): the served jar has other method names than the ones
 * KvStore calls and needs a native library that cannot load on the JVM. Each store is an Android
 * SharedPreferences file; the members are exactly the ones KvStore and the Application call.
 */
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

/**
 * MMKV ignores mode here: each store is a private single-process preferences file, unlike MMKV's
 * MULTI_PROCESS_MODE.
 */
class MMKV private constructor(private val prefs: SharedPreferences) {

    fun clearAll() = prefs.edit().clear().commit()

    fun መድመጓጓጓድጓመድ(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun መድድድመጓ(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun ድገጓመ(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    fun መመጓድጓጓጓገ(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun ድድድጓ(key: String, value: Int): Boolean = prefs.edit().putInt(key, value).commit()

    fun ጓገድገድመገ(key: String, value: Long): Boolean = prefs.edit().putLong(key, value).commit()

    fun ገመድጓመመመድጓገ(key: String, value: Float): Boolean = prefs.edit().putFloat(key, value).commit()

    fun ጓጓጓገገ(key: String, value: Double): Boolean = prefs.edit().putLong(key, value.toRawBits()).commit()

    fun መጓገጓድጓገድድገ(key: String, value: Boolean): Boolean = prefs.edit().putBoolean(key, value).commit()

    fun መገመመ(key: String, value: String): Boolean = prefs.edit().putString(key, value).commit()

    fun ገገጓገ(key: String, value: ByteArray): Boolean =
        prefs.edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).commit()

    companion object {
        const val MULTI_PROCESS_MODE = 2

        private lateinit var context: Context

        fun initialize(context: Context) {
            this.context = context.applicationContext
        }

        fun defaultMMKV(): MMKV? = mmkvWithID("default", 0)

        fun mmkvWithID(id: String, mode: Int): MMKV? = MMKV(context.getSharedPreferences("mmkv_$id", Context.MODE_PRIVATE))
    }
}
