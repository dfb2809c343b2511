/*
 * Stand-in for Anko's TextView.textColorResource (org.jetbrains.anko), which no registry serves:
 * setting it colours the text with the colour resource; it cannot be read.
 */
package org.jetbrains.anko

import android.widget.TextView
import androidx.core.content.ContextCompat

var TextView.textColorResource: Int
    get() = throw UnsupportedOperationException("textColorResource can only be set")
    set(value) = setTextColor(ContextCompat.getColor(context, value))
