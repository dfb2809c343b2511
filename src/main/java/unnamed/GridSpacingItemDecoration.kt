package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves spacing between neighbouring items: half of it on each side of every item. */
class GridSpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Odd spacing loses a pixel: 9 gives 4 per side, so 8 between items. The outer edges also
        // get half.
        val half = spacing / 2
        outRect.set(half, half, half, half)
    }
}
