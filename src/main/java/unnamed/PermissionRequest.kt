/*
 * Requests a set of runtime permissions through the activity result registry and reports one
 * combined answer. Call request first and then onResult, which registers a launcher, launches it
 * and delivers the result once.
 */
package unnamed

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity

class PermissionResult(val granted: Boolean)

/** Asks the system for permissions; the result is granted only when every one was granted. */
class PermissionRequest(private val activity: FragmentActivity) {
    private var permissions: Array<String> = emptyArray()

    fun request(vararg permissions: String): PermissionRequest {
        this.permissions = arrayOf(*permissions)
        return this
    }

    fun onResult(callback: (PermissionResult) -> Unit) {
        // lateinit lets the callback unregister its own launcher after the first result.
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "permission_request", ActivityResultContracts.RequestMultiplePermissions()
        ) { results ->
            launcher.unregister()
            // An empty result map, as when no permissions were set, counts as not granted.
            callback(PermissionResult(results.isNotEmpty() && results.values.all { it }))
        }
        launcher.launch(permissions)
    }
}
