package com.braroren.aasef.cccer.vvbgt

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.hzjl.train.tyzkhcp.R
import unnamed.AnimatedDialog

/**
 * Shows the location request: state 1 locating, 2 success (with the address found), 3 failure.
 * Once the request has ended, in success or failure, it can be closed with back or a tap outside.
 */
class LocationDialog(activity: Activity) : AnimatedDialog(activity) {
    override val layoutRes: Int = R.layout.dialog_loading

    private var state = STATE_LOCATING
    private var address = ""

    /**
     * Each showing starts in the locating state, whatever the last request ended with.
     */
    override fun show() {
        state = STATE_LOCATING
        super.show()
        render()
    }

    fun setState(state: Int, address: String = "") {
        this.state = state
        this.address = address
        render()
    }

    override fun initViews() = render()

    private fun render() {
        // While locating, neither back nor a tap outside closes the dialog. Any other state allows
        // both.
        setCancelable(state != STATE_LOCATING)
        setCanceledOnTouchOutside(state != STATE_LOCATING)
        // Lookups may return null before the layout is set, and then only the cancel flags change.
        findViewById<View?>(R.id.pb_loading)?.visibility = if (state == STATE_LOCATING) View.VISIBLE else View.GONE
        findViewById<TextView?>(R.id.tv_loading)?.text = when (state) {
            STATE_SUCCESS -> if (address.isEmpty()) "定位成功" else "定位成功：$address"
            STATE_FAILED -> "定位失败"
            else -> "正在定位…"
        }
    }

    companion object {
        const val STATE_LOCATING = 1
        const val STATE_SUCCESS = 2
        const val STATE_FAILED = 3
    }
}
