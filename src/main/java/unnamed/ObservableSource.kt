package unnamed

/** A source of values, handed one by one to a collector. */
fun interface ObservableSource<T> {
    fun collect(collector: (T) -> Unit)
}

/** A source whose values never repeat consecutively, so it needs no distinct wrapper. */
interface DistinctUntilChangedSource

/** Passes on a value only when its key differs from the last passed value's key under comparer. */
class DistinctObserver<T>(
    private val source: ObservableSource<out T>,
    val keySelector: (T) -> Any?,
    val comparer: (Any?, Any?) -> Boolean
) : ObservableSource<T> {
    override fun collect(collector: (T) -> Unit) {
        // State is kept per collect call, so each collection starts with no previous key.
        var hasPrevious = false
        var previousKey: Any? = null
        source.collect { value ->
            val key = keySelector(value)
            // The first value always passes. When comparer returns true the value is dropped, so
            // keys 1, 1, 2, 1 pass 1, 2, 1.
            if (!hasPrevious || !comparer(previousKey, key)) {
                hasPrevious = true
                previousKey = key
                collector(value)
            }
        }
    }
}
