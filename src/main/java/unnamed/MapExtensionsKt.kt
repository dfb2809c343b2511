package unnamed

/**
 * The unchecked cast lets remove take K; it removes only when the key maps to value.
 */
@SinceKotlin(version = "1.2")
@Suppress("UNCHECKED_CAST")
public inline fun <K, V> MutableMap<out K, V>.removeEntry(key: K, value: V): Boolean =
    (this as MutableMap<K, V>).remove(key, value)

/**
 * Returns the value for the given [key] if present; otherwise, the [defaultValue].
 */
@SinceKotlin(version = "1.2")
@Suppress("UNCHECKED_CAST")
public inline fun <K, V> Map<out K, V>.getOrDefaultValue(key: K, defaultValue: V): V =
    (this as Map<K, V>).getOrDefault(key, defaultValue)
