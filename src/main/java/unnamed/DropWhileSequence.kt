/*
 * Wraps a sequence lazily, so the predicate first runs when a new iterator's hasNext or next is
 * called, not when the sequence is built.
 */
package unnamed

// Skips the leading elements while the predicate holds, then yields all the rest
class DropWhileSequence<T>(
    private val sequence: Sequence<T>,
    private val predicate: (T) -> Boolean
) : Sequence<T> {
    override fun iterator(): Iterator<T> {
        return object : Iterator<T> {
            var pendingItem: T? = null
            val source = sequence.iterator()

            // -1: leading elements not skipped yet, 1: pendingItem holds the first kept element, 0: pass through
            var state = -1

            /**
             * Consumes elements until one fails the predicate and buffers it; if none fails, the
             * source ends up exhausted and state becomes 0, so hasNext then returns false.
             */
            private fun skipLeading() {
                while (source.hasNext()) {
                    val item = source.next()
                    if (!predicate(item)) {
                        pendingItem = item
                        state = 1
                        return
                    }
                }
                state = 0
            }

            override fun hasNext(): Boolean {
                if (state == -1) {
                    skipLeading()
                }
                return state == 1 || source.hasNext()
            }

            override fun next(): T {
                if (state == -1) {
                    skipLeading()
                }
                // Hands out the buffered element once and switches to pass-through. For example,
                // dropping while x < 3 over 1, 2, 3, 4 buffers 3 here and takes 4 straight from
                // the source.
                if (state == 1) {
                    val result = pendingItem
                    pendingItem = null
                    state = 0
                    @Suppress("UNCHECKED_CAST")
                    return result as T
                }
                // In pass-through, a call on an exhausted source fails the same way the source
                // iterator does.
                return source.next()
            }
        }
    }
}
