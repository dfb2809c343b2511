/*
 * Fills the shared dialog_setting layout with the revoke title and warning. setOnConfirmListener
 * accepts null, which leaves both buttons only closing the dialog.
 */
package unnamed

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.hzjl.train.tyzkhcp.R

/** Asks before the privacy agreement is revoked; confirm runs the listener, then closes. */
class RevokeDialog(activity: FragmentActivity) : AnimatedDialog(activity) {
    override val layoutRes: Int = R.layout.dialog_setting

    private var onConfirm: (() -> Unit)? = null

    fun setOnConfirmListener(onConfirm: (() -> Unit)?) {
        this.onConfirm = onConfirm
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.revoke_agreement)
        findViewById<TextView>(R.id.tv_content).setText(R.string.revoke_agreement_warning)
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            onConfirm?.invoke()
            dismiss()
        }
        // Cancel never calls the listener.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }
}
