/*
 * Splits its height into 26 equal cells, one letter each, and maps a touch's y to a letter. Down
 * and move events show that letter in the overlay and pass it to the listener. Overlay and
 * listener are optional and are skipped while unset.
 */
package com.braroren.aasef.cccer.indicator

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * The letters A to Z down the side of a city list. Touching a letter shows it in the overlay and
 * reports it; lifting the finger hides the overlay.
 */
class SideLetterBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnLetterChangedListener {
        fun onLetterChanged(letter: String?)
    }

    private val letters = ('A'..'Z').map { it.toString() }
    private var overlay: TextView? = null
    private var listener: OnLetterChangedListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#666666")
        textAlign = Paint.Align.CENTER
        textSize = 11 * resources.displayMetrics.scaledDensity
    }

    fun setOverlay(overlay: TextView) {
        this.overlay = overlay
    }

    fun setOnLetterChangedListener(listener: OnLetterChangedListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        val cell = height / letters.size.toFloat()
        // Each baseline sits three quarters of the way down its cell, so the text lies roughly
        // inside the cell.
        letters.forEachIndexed { i, letter -> canvas.drawText(letter, width / 2f, cell * i + cell * 0.75f, paint) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Scales y to a cell index and clamps it, so a finger dragged past either end
                // still gives A or Z. With height 520 and y 130, 130 / 520 * 26 = 6.5, which
                // truncates to 6, G.
                val letter = letters[(event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)]
                overlay?.text = letter
                overlay?.visibility = VISIBLE
                listener?.onLetterChanged(letter)
            }
            else -> overlay?.visibility = GONE
        }
        // Returning true claims the gesture, so move and up events keep arriving.
        return true
    }
}
