/*
 * Draws count evenly spaced dots centred in the view and fills the dot at the current index with
 * the selected colour. setViewPager reads the pager's current page once, then follows page
 * selections and redraws on each. count is not taken from the pager and must be set on its own.
 */
package com.braroren.aasef.cccer.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/** One dot a page, the current page's dot in the selected colour. */
class PageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var count = 0
        set(value) {
            field = value
            invalidate()
        }

    private var current = 0
    private var selectedColor = Color.WHITE
    private var normalColor = Color.GRAY
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = 3 * resources.displayMetrics.density

    fun setViewPager(viewPager: ViewPager) {
        current = viewPager.currentItem
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                current = position
                invalidate()
            }
        })
    }

    fun setColors(selected: Int, normal: Int) {
        selectedColor = selected
        normalColor = normal
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val gap = radius * 4
        // Centres the row with dot centres gap apart. At density 1, radius is 3 and gap 12, so
        // with width 300 and count 5 the first centre is (300 - 48) / 2 = 126 and the last is 174.
        var x = (width - (count - 1) * gap) / 2
        for (i in 0 until count) {
            paint.color = if (i == current) selectedColor else normalColor
            canvas.drawCircle(x, height / 2f, radius, paint)
            x += gap
        }
    }
}
