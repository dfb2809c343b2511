/*
 * Builds a confirmation dialog whose texts depend on the mode and runs an optional callback when
 * the confirm view is tapped. initViews fills in the texts first, then wires the listeners, and
 * both buttons close the dialog.
 */
package unnamed

import android.content.Context
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.hzjl.train.tyzkhcp.R

class ConfirmDialog(context: Context, private val mode: Int) : AnimatedDialog(context) {

    companion object {
        /**
         * Passed as the format argument to both warning strings, whose result is then parsed as
         * legacy HTML.
         */
        private const val ACCENT_COLOR = "#FF3E3E"
        const val MODE_DELETE = 1
    }

    var onConfirm: (() -> Unit)? = null

    override val layoutRes: Int = R.layout.dialog_setting

    override fun dialogWidthRatio(): Float = 0.9f

    override fun initViews() {
        setupTexts()
        setupClickListeners()
    }

    private fun setupTexts() {
        // Only MODE_DELETE replaces the title and confirm label; any other mode keeps the layout's
        // texts and changes only the content.
        if (mode == MODE_DELETE) {
            findViewById<TextView>(R.id.tv_title).text = context.getString(R.string.confirm_deletion)
            findViewById<TextView>(R.id.tv_sure).text = context.getString(R.string.confirm)
            findViewById<TextView>(R.id.tv_content).text =
                HtmlCompat.fromHtml(context.getString(R.string.account_deletion_warning,ACCENT_COLOR), HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            findViewById<TextView>(R.id.tv_content).text =
                HtmlCompat.fromHtml(context.getString(R.string.irreversible_deletion_warning,ACCENT_COLOR), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
    }

    private fun setupClickListeners() {
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // Runs before dismiss; a null onConfirm still closes the dialog.
            onConfirm?.invoke()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }
}
