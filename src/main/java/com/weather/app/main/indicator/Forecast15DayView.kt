/*
 * Gives each day a fixed-width column. Each column shows the weekday and date at the top, the
 * daytime weather at the bottom, and a labelled dot for the high and one for the low. Both
 * temperatures share one vertical scale built from the lowest and highest values of all days.
 * Lines join each day's dots to the day before's. setList also re-measures, because the width
 * depends on the number of days.
 */
package com.weather.app.main.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.weather.app.main.bean.ForecastItem

/**
 * The 15-day trend: one column a day with its weekday and weather, and two temperature lines,
 * the highs in the first colour and the lows in the second.
 */
class Forecast15DayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var days: List<ForecastItem> = emptyList()
    private var highColor = Color.RED
    private var lowColor = Color.BLUE
    private val density = resources.displayMetrics.density
    private val columnWidth = 56 * density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2 * density }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#333333")
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    fun setList(list: List<ForecastItem>?) {
        days = list ?: emptyList()
        requestLayout()
        invalidate()
    }

    fun setColors(high: Int, low: Int) {
        highColor = high
        lowColor = low
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width ignores the spec: 15 days at density 2 take 56 * 2 * 15 = 1680 px.
        setMeasuredDimension((columnWidth * days.size).toInt(), resolveSize((220 * density).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        if (days.isEmpty()) return
        val lineHeight = textPaint.textSize * 1.5f
        val top = lineHeight * 3.5f
        val bottom = height - lineHeight * 2
        val max = days.maxOf { maxOf(it.tempDay, it.tempNight) }
        val min = days.minOf { minOf(it.tempDay, it.tempNight) }
        // Maps a temperature linearly between top and bottom. With min 10, max 30, top 100 and
        // bottom 300, a temperature of 20 lands at 300 - 10 * 200 / 20 = 200. When max equals min
        // the formula would divide by zero, so every point is placed mid-way instead.
        val y = { temp: Int -> if (max == min) (top + bottom) / 2 else bottom - (temp - min) * (bottom - top) / (max - min) }
        days.forEachIndexed { i, day ->
            val x = columnWidth * (i + 0.5f)
            canvas.drawText(day.weekDay ?: "", x, lineHeight, textPaint)
            // Drops the first five characters; a time shorter than five characters throws.
            canvas.drawText(day.time?.substring(5) ?: "", x, lineHeight * 2, textPaint)
            canvas.drawText(day.weatherTextDay ?: "", x, height - lineHeight, textPaint)
            listOf(day.tempDay to highColor, day.tempNight to lowColor).forEachIndexed { line, (temp, color) ->
                linePaint.color = color
                canvas.drawCircle(x, y(temp), 3 * density, linePaint)
                if (i > 0) {
                    val previous = if (line == 0) days[i - 1].tempDay else days[i - 1].tempNight
                    canvas.drawLine(x - columnWidth, y(previous), x, y(temp), linePaint)
                }
                // High labels go half a line above their dot and low labels a full line below, so
                // the two stay apart.
                canvas.drawText("$temp°", x, y(temp) + if (line == 0) -lineHeight / 2 else lineHeight, textPaint)
            }
        }
    }
}
