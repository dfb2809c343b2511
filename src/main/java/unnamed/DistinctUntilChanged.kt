/*
 * Wraps an ObservableSource in a DistinctObserver built from a key selector and a comparer; each
 * builder goes through create, except that distinctUntilChanged returns a
 * DistinctUntilChangedSource unchanged. IDENTITY and EQUALS are single shared instances, so
 * create's === check can recognise a DistinctObserver already built with the same pair and return
 * it rather than wrap it again.
 */
package unnamed

internal fun ensureInitialized() {

}

fun ensureLoaded() {}

@JvmField
val IDENTITY: (Any?) -> Any? = { it }

@JvmField
val EQUALS: (Any?, Any?) -> Boolean = { a, b -> a == b }

fun <T> distinctUntilChanged(source: ObservableSource<out T>): ObservableSource<T> {
    return if (source !is DistinctUntilChangedSource) {
        create(source, IDENTITY, EQUALS)
    } else {
        source as ObservableSource<T>
    }
}

fun <T, K : Any> distinctUntilChangedBy(
        source: ObservableSource<out T>, keySelector: (T) -> K
): ObservableSource<T> {
    return create(source, keySelector, EQUALS)
}

@Suppress("UNCHECKED_CAST")
fun <T> create(
        source: ObservableSource<out T>,
        keySelector: (T) -> Any?,
        comparer: (Any?, Any?) -> Boolean
): ObservableSource<T> {
    // Reuse the source when it already uses the same key selector and comparer
    return if (source is DistinctObserver<*> && source.keySelector === keySelector && source.comparer === comparer) {
        source as ObservableSource<T>
    } else {
        DistinctObserver<T>(source, keySelector, comparer)
    }
}

fun <T> distinctUntilChanged(source: ObservableSource<out T>, comparer: (T, T) -> Boolean): ObservableSource<T> {
    // Reuse happens only if the caller passes the same comparer object again.
    return create(source, IDENTITY, comparer as (Any?, Any?) -> Boolean)
}
