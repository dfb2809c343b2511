package unnamed

import android.content.Context
import com.hzjl.train.tyzkhcp.R

/** A spinner shown while a request or a permission prompt is pending. */
class LoadingDialog(context: Context, type: Int = 0) : AnimatedDialog(context) {
    override val layoutRes: Int = R.layout.dialog_loading

    override fun initViews() {}
}
