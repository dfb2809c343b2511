/*
 * Permission-rationale dialog: the type passed to the constructor selects a message from messages,
 * and initViews shows that message and wires the confirm and cancel buttons. Confirm runs the
 * optional onConfirm callback, set directly or through setOnConfirmListener, and then dismisses
 * the dialog; cancel only dismisses it.
 */
package unnamed

import android.content.Context
import android.widget.TextView
import com.hzjl.train.tyzkhcp.R

class RequestPermissionDialog(context: Context, mPermissionType: Int) : AnimatedDialog(context) {

    @JvmField
    val permissionType: Int = mPermissionType

    override val layoutRes: Int = R.layout.dialog_request_permission_center

    override fun initViews() {
        val tvContent: TextView = findViewById(R.id.tv_request_permission_content)
        // A type outside 1 to 5 has no entry, so the lookup gives null and the content view is
        // left empty.
        val msg = messages[this.permissionType]
        tvContent.text = msg ?: ""

        val sure: TextView = findViewById(R.id.tv_request_permission_sure)
        sure.setOnClickListener { onSureClick(this) }
        val cancel: TextView = findViewById(R.id.tv_request_permission_cancel)
        cancel.setOnClickListener { onCancelClick(this) }
    }

    override fun dialogWidthRatio(): Float = 0.9f

    @JvmField
    var onConfirm: (() -> Unit)? = null

    /**
     * Keys are the companion constants; storage types 1 and 4 share the same text, while the two
     * location types give different reasons.
     */
    @JvmField
    val messages: Map<Int, String> = mapOf(
        PERMISSION_STORAGE to "需要访问您的“存储权限”，用于读取和写入相册内容，请开启权限",
        PERMISSION_CAMERA to "需要访问您的“相机权限”，才能拍摄图片和视频，请开启权限，方便您继续使用功能",
        PERMISSION_LOCATION to "需要访问您的“定位权限”，用于提供精确的定位导航类服务，请开启权限",
        PERMISSION_STORAGE_ALTERNATIVE to "需要访问您的“存储权限”，用于读取和写入相册内容，请开启权限",
        PERMISSION_LOCATION_2 to "需要访问您的“定位权限”，用于提供当地天气信息，请开启权限"
    )

    fun getOnConfirmListener(): (() -> Unit)? {
        return onConfirm
    }

    fun setOnConfirmListener(onConfirm: (() -> Unit)?) {
        this.onConfirm = onConfirm
    }

    companion object {
        /**
         * The callback runs before dismiss is called; with no callback set, the button only closes
         * the dialog.
         */
        private fun onSureClick(dialog: RequestPermissionDialog) {
            if (dialog.onConfirm != null) {
                dialog.onConfirm!!()
            }
            dialog.dismiss()
        }

        private fun onCancelClick(dialog: RequestPermissionDialog) {
            dialog.dismiss()
        }

        const val PERMISSION_STORAGE: Int = 1
        const val PERMISSION_CAMERA: Int = 2
        const val PERMISSION_LOCATION: Int = 3
        const val PERMISSION_STORAGE_ALTERNATIVE: Int = 4
        const val PERMISSION_LOCATION_2: Int = 5
    }
}
