/*
 * A TextView that always reports itself focused, so focus-dependent TextView behaviour such as
 * marquee scrolling runs without real focus; it also caches lookups by id.
 */
package com.braroren.aasef.cccer.indicator

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

class AlwaysFocusedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun isFocused(): Boolean = true

    private val viewCache = mutableMapOf<Int, View?>()

    fun findCachedViewById(viewId: Int): View? {
        // Only non-null results are stored, so an id that is not found is searched again on each
        // call.
        return viewCache[viewId] ?: findViewById<View>(viewId)?.also { viewCache[viewId] = it }
    }

    fun clearViewCache() {
        viewCache.clear()
    }
}
