package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

public abstract class Segment<S : Segment<S>>(
    /**
     * The id of the segment.
     */
    val id: Long,
    prev: S?,
    pointers: Int
) : SegmentBase<S>(prev) {
    /**
     * The low [POINTERS_SHIFT] bits count the cleaned slots of this segment,
     * the higher bits count the pointers to this segment.
     *
     * The segment can be removed only when all slots are cleaned
     * (`cleanedAndPointers == numberOfSlots`) and no pointers to it remain.
     */
    @Volatile
    private var cleanedAndPointers: Int = pointers shl POINTERS_SHIFT

    /**
     * The number of slots in this segment.
     */
    abstract val numberOfSlots: Int

    /**
     * Returns `true` if all slots are cleaned, no pointers remain and this segment is not the tail.
     */
    override val isRemoved: Boolean get() = cleanedAndPointers == numberOfSlots && !isTail

    /**
     * This function should be invoked if one logical element of this segment becomes cleaned;
     * it removes the segment once it is no longer needed.
     */
    public fun onSlotCleaned() {
        // Equals numberOfSlots only when every slot is cleaned and the pointer bits are zero.
        if (cleanedAndPointersUpdater.incrementAndGet(this) == numberOfSlots && !isTail) remove()
    }

    // Adds a pointer to this segment unless it is already removed.
    public fun tryIncPointers(): Boolean {
        while (true) {
            val cur = this.cleanedAndPointers
            // Refuses once the segment is removable, so a removed segment never regains a pointer.
            if (cur == numberOfSlots && !isTail) return false
            // Retries if another thread changed the count between the read and the CAS.
            if (cleanedAndPointersUpdater.compareAndSet(this, cur, cur + POINTERS_INC)) return true
        }
    }

    // Drops a pointer; returns true if the segment became removable.
    public fun decrementPointers(): Boolean = cleanedAndPointersUpdater.addAndGet(this, -POINTERS_INC) == numberOfSlots && !isTail

    public companion object {
        private val cleanedAndPointersUpdater =
            AtomicIntegerFieldUpdater.newUpdater(Segment::class.java, "cleanedAndPointers")
    }
}
internal const val POINTERS_SHIFT = 16
/**
 * Each pointer adds 65536, so the cleaned count must stay below that.
 */
private const val POINTERS_INC = 1 shl POINTERS_SHIFT
