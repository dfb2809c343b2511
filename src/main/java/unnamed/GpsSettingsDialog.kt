/*
 * Says that GPS is off and offers two choices: open the system settings, or pick a city by hand.
 * Each button tells the listener, if one is set, and then dismisses the dialog. The shared
 * dialog_setting layout gets its title, content and button texts only in initViews.
 */
package unnamed

import android.app.Activity
import android.widget.TextView
import com.hzjl.train.tyzkhcp.R

/** Offers the system location settings, or picking the city by hand. */
class GpsSettingsDialog(activity: Activity) : AnimatedDialog(activity) {
    interface Listener {
        fun onOpenSettings()
        fun onManualSelect()
    }

    override val layoutRes: Int = R.layout.dialog_setting

    /**
     * Stays null until setListener is called; with no listener, both buttons only close the
     * dialog.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.gps_closed)
        findViewById<TextView>(R.id.tv_content).setText(R.string.gps_closed_tip)
        findViewById<TextView>(R.id.tv_sure).apply {
            setText(R.string.open_settings)
            setOnClickListener {
                listener?.onOpenSettings()
                dismiss()
            }
        }
        findViewById<TextView>(R.id.tv_cancel).apply {
            setText(R.string.select_manually)
            setOnClickListener {
                listener?.onManualSelect()
                dismiss()
            }
        }
    }
}
