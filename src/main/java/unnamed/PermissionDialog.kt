/*
 * Tells the user why a denied permission is needed and offers confirm or cancel. Each button runs
 * its optional callback and then dismisses the dialog, so the setters only need to be called
 * before the tap.
 */
package unnamed

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.hzjl.train.tyzkhcp.R

/**
 * Shown when a permission was denied: the type's reason, with confirm (open the settings) and
 * cancel.
 */
class PermissionDialog(activity: FragmentActivity, type: Int) : AnimatedDialog(activity) {
    override val layoutRes: Int = R.layout.dialog_request_permission_center

    /**
     * Read once at construction from a RequestPermissionDialog's messages for this type; a type
     * with no message gives empty text.
     */
    private val message = RequestPermissionDialog(activity, type).messages[type] ?: ""
    private var onConfirm: (() -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    fun setOnConfirm(onConfirm: () -> Unit) {
        this.onConfirm = onConfirm
    }

    fun setOnCancel(onCancel: () -> Unit) {
        this.onCancel = onCancel
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_request_permission_content).text = message
        findViewById<TextView>(R.id.tv_request_permission_sure).setOnClickListener {
            onConfirm?.invoke()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_request_permission_cancel).setOnClickListener {
            onCancel?.invoke()
            dismiss()
        }
    }
}
