/*
 * A ViewPager whose touch paging can be switched off, and which reports its measured height to a
 * listener after every measure pass. While paging is disabled it consumes the touches sent to it
 * but never intercepts, so its children still receive theirs. It also caches child lookups by id.
 */
package com.braroren.aasef.cccer.indicator

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

class ScrollControlViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private var isScrollEnabled = true
    interface OnHeightChangeListener {
        fun onHeightChanged(height: Int)
    }

    private var heightChangeListener: OnHeightChangeListener? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The listener is called after super.onMeasure, since measuredHeight is only set there.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 传递当前高度给监听器
        heightChangeListener?.onHeightChanged(measuredHeight)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            if (isScrollEnabled) super.onTouchEvent(ev) else true
        } catch (e: IllegalArgumentException) {
            // An IllegalArgumentException from ViewPager touch handling is reported as not handled
            // instead of propagating.
            false
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            if (isScrollEnabled) super.onInterceptTouchEvent(ev) else false
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    fun setHeightChangeListener(listener: OnHeightChangeListener?) {
        heightChangeListener = listener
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
