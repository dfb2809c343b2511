/*
 * Presents a movable, read-only window over the backing list; setRange moves the window and get
 * checks indexes against it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.collections.AbstractList
import java.util.RandomAccess

/**
 * A read-only view over a movable range of the backing list.
 */
class SubList<E>(val backingList: List<E>) : AbstractList<E>(), RandomAccess {

    var offset: Int = 0
    var length: Int = 0

    override fun get(index: Int): E {
        checkElementIndex(index, length)
        return backingList[offset + index]
    }

    override val size: Int get() = length

    /**
     * The second argument is an exclusive end index, not a length: setRange(2, 5) checks 0 ≤ 2 ≤ 5
     * ≤ size, stores length 3, and get(0) then returns backingList[2].
     */
    fun setRange(offset: Int, length: Int) {
        checkRangeIndexes(offset, length, backingList.size)
        this.offset = offset
        this.length = length - offset
    }
}
