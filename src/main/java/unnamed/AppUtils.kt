/*
 * Returns the app's version name, or empty if there is none, using AppInitApplication's stored
 * context.
 */
package unnamed

import com.iootg.dffgc.AppInitApplication

object AppUtils {
    fun getAppVersionName(): String {
        val context = AppInitApplication.contextDelegate
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
