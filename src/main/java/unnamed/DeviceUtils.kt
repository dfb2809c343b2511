/*
 * Gives the device manufacturer, or empty text when Build reports none.
 */
package unnamed

import android.os.Build

object DeviceUtils {
    fun getManufacturer(): String = Build.MANUFACTURER ?: ""
}
