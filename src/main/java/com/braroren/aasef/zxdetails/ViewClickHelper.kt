/*
 * Turns a view's click into a call to a no-argument callback, replacing any earlier click
 * listener.
 */
package com.braroren.aasef.zxdetails

import android.view.View

object ViewClickHelper {
    interface OnClickCallback {
        fun onClick()
    }

    fun setOnClickListener(view: View, callback: OnClickCallback) = view.setOnClickListener { callback.onClick() }
}
