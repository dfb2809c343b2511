package unnamed

import android.app.Activity
import android.view.View

/**
 * The theme draws every screen under a translucent status bar, so each top bar is padded by the
 * status bar's height.
 */
object StatusBarHelper {
    fun applyTo(view: View) {
        // The height comes from the system dimen; if it cannot be found, no padding is added.
        val id = view.resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) view.resources.getDimensionPixelSize(id) else 0
        // Adds to the existing top padding, so calling this twice pads twice.
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    /** Dark status bar icons for a light top bar. */
    fun setLightStatusBar(activity: Activity, light: Boolean) {
        val decor = activity.window.decorView
        val flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decor.systemUiVisibility = if (light) decor.systemUiVisibility or flag else decor.systemUiVisibility and flag.inv()
    }
}
