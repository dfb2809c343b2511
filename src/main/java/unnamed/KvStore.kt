/*
 * Wraps two MMKV stores behind one key-value API: a default store for most reads and writes, and a
 * multi-process store with ID LOCK used only by putInt and getInt. Each store is opened lazily on
 * first use.
 */
package unnamed

import com.tencent.mmkv.MMKV

object KvStore {
    /**
     * The store opens on the first read of value, and the !! throws if MMKV returns null.
     */
    @JvmField
    val defaultStoreLazy = lazy { MMKV.defaultMMKV()!! }

    // Separate multi-process store; int values are kept here.
    @JvmField
    val lockStoreLazy = lazy { MMKV.mmkvWithID("LOCK", MMKV.MULTI_PROCESS_MODE)!! }

    private val defaultStore
        get() = defaultStoreLazy.value

    private val lockStore
        get() = lockStoreLazy.value

    /**
     * Clears only the default store, so ints kept in the LOCK store survive.
     */
    fun clear() = defaultStore.clearAll()

    fun getBoolean(key: String, def: Boolean = false): Boolean = defaultStore.መድመጓጓጓድጓመድ(key, def)

    fun putInt(key: String, value: Int) = lockStore.ድድድጓ(key, value)

    fun getInt(key: String, def: Int = 0): Int = lockStore.መድድድመጓ(key, def)

    fun getLong(key: String, def: Long = 0): Long = defaultStore.ድገጓመ(key, def)

    fun getString(key: String, def: String? = null): String? = defaultStore.መመጓድጓጓጓገ(key, def)

    fun <T> put(key: String, value: T) {
        // Dispatches on the runtime type because T is erased. A null value or an unlisted type
        // throws, and an Int goes to the default store, where getInt does not look.
        when(value) {
            is Int -> defaultStore.ድድድጓ(key, value)
            is Long -> defaultStore.ጓገድገድመገ(key, value)
            is Float -> defaultStore.ገመድጓመመመድጓገ(key, value)
            is Double -> defaultStore.ጓጓጓገገ(key, value)
            is Boolean -> defaultStore.መጓገጓድጓገድድገ(key, value)
            is String -> defaultStore.መገመመ(key, value)
            is ByteArray -> defaultStore.ገገጓገ(key, value)
            else -> throw IllegalArgumentException("Unsupported type...")
        }
    }

    @Deprecated(message = "Use getBoolean(key, defaultValue) instead",
        replaceWith = ReplaceWith("getBoolean(key, true)"))
    /**
     * Falls back to true, unlike getBoolean's false.
     */
    fun getBoolean2(key: String): Boolean
            = getBoolean(key, true)
}
