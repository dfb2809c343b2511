/*
 * Converts dp to pixels using the app's display density, rounding to the nearest pixel.
 */
package unnamed

import com.iootg.dffgc.AppInitApplication

object DensityUtils {
    fun dp2px(dp: Float): Int =
        (dp * AppInitApplication.contextDelegate.resources.displayMetrics.density + 0.5f).toInt()
}
