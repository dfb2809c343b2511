/*
 * A NestedScrollView that takes a gesture from its children only once the gesture is clearly
 * vertical. Each DOWN resets the accumulated distances and each MOVE adds to them. A drag is
 * intercepted only if it is longer vertically than horizontally, past touch slop, and scrolling is
 * enabled. It also caches child lookups by id.
 */
package com.braroren.aasef.cccer.indicator

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.core.widget.NestedScrollView
import kotlin.math.abs

class InterceptingScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    private val scaledTouchSlop = ViewConfiguration.get(context).scaledTouchSlop

    // 默认值设为true，确保初始状态下可以滚动
    private var isScrollEnabled = true

    private var xDistance = 0f
    private var yDistance = 0f
    private var xLast = 0f
    private var yLast = 0f

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    // 初始化所有距离值
                    xDistance = 0f
                    yDistance = 0f
                    xLast = it.x
                    yLast = it.y
                    // DOWN still goes to the superclass so it can record the gesture start for its
                    // own scrolling.
                    return super.onInterceptTouchEvent(ev)
                }
                MotionEvent.ACTION_MOVE -> {
                    val curX = it.x
                    val curY = it.y
                    // Distances sum the absolute size of each step, so moves of +5 then -5 pixels
                    // add 10 to yDistance.
                    xDistance += abs(curX - xLast)
                    yDistance += abs(curY - yLast)
                    xLast = curX
                    yLast = curY

                    // 如果是水平滑动或者滑动距离很小，不拦截
                    if (xDistance >= yDistance || yDistance < scaledTouchSlop) {
                        // With a slop of 8, totals of x 3 and y 10 are intercepted if enabled.
                        // Totals of x 10 and y 10 stay with the children, because a tie counts as
                        // horizontal.
                        return false
                    }

                    // 垂直滑动且超过最小阈值且允许滚动时拦截
                    return isScrollEnabled
                }
            }
        }

        // Other actions, such as UP and CANCEL, and a null event fall through to NestedScrollView.
        return super.onInterceptTouchEvent(ev)
    }

    fun setScrollEnabled(enabled: Boolean) {
        isScrollEnabled = enabled
    }
    private val viewCache = mutableMapOf<Int, View?>()

    fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedViewById(viewId: Int): View? {
        return viewCache[viewId] ?: findViewById<View>(viewId)?.also { viewCache[viewId] = it }
    }
}
