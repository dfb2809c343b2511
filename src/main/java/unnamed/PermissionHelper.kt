/*
 * Groups Android helpers for runtime permissions, soft keyboard visibility and network checks in
 * one object. checkNewPermission takes one of two routes. For the storage type on Android 11 and
 * later, it uses all-files access through system settings. In every other case, it makes a runtime
 * request: it shows a LoadingDialog first and hands the result to onPermissionResult, which either
 * runs the granted callback or offers the app's details page in settings. The permission and
 * network checks use the application-wide context rather than the calling activity.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.iootg.dffgc.AppInitApplication

object PermissionHelper {
    /**
     * Identifies the all-files-access settings screen when it is started with
     * startActivityForResult.
     */
    val requestCode = 1234

    val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
    )

    /**
     * On grant, this dismisses topDialog and runs onGranted. Otherwise topDialog stays open until
     * the user confirms or cancels the PermissionDialog. Confirming opens this app's details page
     * in system settings.
     */
    private fun onPermissionResult(
        topDialog: LoadingDialog,
        onGranted: (() -> Unit)?,
        activity: FragmentActivity,
        type: Int,
        result: PermissionResult
    ) {
        when {
            result.granted -> {
                topDialog.dismiss()
                onGranted?.invoke()
            }

            else -> PermissionDialog(activity, type = type).apply {
                setOnConfirm {
                    topDialog.dismiss()
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data =
                        Uri.fromParts("package", activity.packageName, null)
                    activity.startActivity(intent)
                }
                setOnCancel {
                    topDialog.dismiss()
                }
            }.show()
        }
    }

    private fun isPermissionGranted(permission: String): Boolean {
        // Before Android 6, permissions are granted at install time, so every check passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true

        return ContextCompat.checkSelfPermission(
            AppInitApplication.contextDelegate,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    @SuppressLint("CheckResult")
    fun FragmentActivity.checkNewPermission(
        vararg permissions: String,
        type: Int = RequestPermissionDialog.PERMISSION_STORAGE,
        onGranted: (() -> Unit)? = null
    ) {
        // The storage type on Android 11+ asks for all-files access instead of runtime permissions
        if (type == RequestPermissionDialog.PERMISSION_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                onGranted?.invoke()
            } else {
                val dialog = RequestPermissionDialog(this, type)
                dialog.setOnConfirmListener {
                    val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                    // The outcome returns to this activity under requestCode. onGranted is not
                    // invoked on this path.
                    startActivityForResult(intent, PermissionHelper.requestCode)
                }
                dialog.show()
            }
        } else {
            // The runtime request is skipped entirely when every listed permission is already
            // held.
            if (arePermissionsGranted(*permissions))
                onGranted?.invoke()
            else {
                val topDialog = LoadingDialog(this, type)
                topDialog.show()
                PermissionRequest(this).request(*permissions)
                    .onResult {
                        onPermissionResult(
                            topDialog,
                            onGranted,
                            this,
                            type,
                            it
                        )
                    }
            }
        }
    }

    /**
     * Returns false at the first permission that is not granted. An empty list yields true, so the
     * caller's onGranted runs at once.
     */
    fun arePermissionsGranted(vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (!isPermissionGranted(permission)) {
                return false
            }
        }

        return true
    }

    fun View.showKeyboard() {
        // Focus is taken first because the soft keyboard attaches to the focused view.
        requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }

    fun View.hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard for the window this view belongs to, identified by its window token.
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * Reports whether the active network uses a cellular, Wi-Fi or Ethernet transport. It does not
     * test whether that network actually reaches the internet.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            AppInitApplication.contextDelegate.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager != null) {
                val capabilities =
                    connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(
                            NetworkCapabilities.TRANSPORT_WIFI
                        ) || capabilities.hasTransport(
                            NetworkCapabilities.TRANSPORT_ETHERNET
                        )
                    ) {
                        return true
                    }
                }
            }
        } else {
            if (connectivityManager != null) {
                val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                if (activeNetworkInfo != null) {
                    // Ethernet is not counted on this older path, only Wi-Fi and mobile.
                    if (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI || activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE) return true
                }
            }
        }
        // Reached when there is no connectivity manager, no active network, or only some other
        // transport.
        return false
    }
}
