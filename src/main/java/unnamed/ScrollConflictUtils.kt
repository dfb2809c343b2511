package unnamed

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

object ScrollConflictUtils {
    /** While a finger is down on either view, the scrolling parent does not take the gesture. */
    @SuppressLint("ClickableViewAccessibility")
    fun solveScrollConflict(chart: View, list: View) {
        for (view in listOf(chart, list)) {
            view.setOnTouchListener { v, event ->
                val action = event.actionMasked
                // Down and move events block the parent; up or cancel frees it. Returning false
                // leaves the touch to the view itself.
                v.parent.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL)
                false
            }
        }
    }
}
