/*
 * Holds a Segment's slots in an atomic array of SEGMENT_SIZE cells, with plain, compare-and-set
 * and swap access by index. cleanCell stores CLEANED before calling onSlotCleaned, so the marker
 * is already written when the slot counts toward removal.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceArray

internal class SemaphoreSegment(
    id: Long, prev: SemaphoreSegment?, pointers: Int
  ) : Segment<SemaphoreSegment>(id, prev, pointers) {
    override val numberOfSlots: Int get() = SEGMENT_SIZE
    val cells = AtomicReferenceArray<Any?>(SEGMENT_SIZE)

    override fun toString(): String = "SemaphoreSegment[id=$id, hashCode=${hashCode()}]"

    fun cleanCell(index: Int) {
      cells[index] = CLEANED
      onSlotCleaned()
    }

    fun setCell(index: Int, value: Any?) {
      cells[index] = value
    }

    fun casCell(index: Int, expect: Any?, value: Any?) = cells.compareAndSet(index, expect, value)

    fun getCell(index: Int): Any? = cells[index]

    fun getAndSetCell(index: Int, value: Any?): Any? = cells.getAndSet(index, value)
  }
