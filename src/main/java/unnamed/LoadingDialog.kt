package unnamed

import android.content.Context
import android.widget.TextView
import com.hzjl.train.tyzkhcp.R

/**
 * A spinner shown while a request is pending. Given a permission type, it says why that permission
 * is asked for while the system prompt is up.
 */
class LoadingDialog(context: Context, private val type: Int = 0) : AnimatedDialog(context) {
    override val layoutRes: Int = R.layout.dialog_loading

    override fun initViews() {
        // Only positive types replace the layout's text; type 0, the default, keeps it.
        if (type > 0) {
            findViewById<TextView>(R.id.tv_loading).text = RequestPermissionDialog(context, type).messages[type]
        }
    }
}
