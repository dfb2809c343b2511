package unnamed

/** Slots per semaphore segment. */
internal const val SEGMENT_SIZE = 16

/** Marks a slot whose waiter is gone. */
@JvmField
internal val CLEANED = Any()

/**
 * A node of a doubly linked list of segments. The tail (no next) is never removed; removing
 * another node links its neighbours to each other.
 */
abstract class SegmentBase<S : SegmentBase<S>>(prev: S?) {
    @Volatile
    var prev: S? = prev

    @Volatile
    var next: S? = null

    abstract val isRemoved: Boolean

    val isTail: Boolean get() = next == null

    // The tail is never unlinked. Removing the head leaves the next node's prev null.
    fun remove() {
        val next = next ?: return
        val prev = prev
        prev?.next = next
        next.prev = prev
    }
}
