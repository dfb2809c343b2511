/*
 * Builds the "mine" settings screen: initView records that the privacy agreement is accepted and
 * binds each row to a handler that shows a toast, opens an activity, or opens an in-app web page
 * through WebLauncher. Revoking the agreement takes one confirmation, while account deletion
 * chains two dialogs, deletionDialog and then cancelAccountDialog. Each dialog is created on first
 * use and reused afterwards. Confirming a revoke or the final deletion posts exitRunnable on the
 * main-thread handler with a 3000 ms delay, and exitApp then clears pending posts, stores a flag
 * and restarts the app.
 */
package unnamed

import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.braroren.aasef.feedback.AboutUsActivity
import com.braroren.aasef.feedback.FeedbackActivity
import com.hzjl.train.tyzkhcp.R

class MineFragment : BaseFragment() {

    /**
     * Second deletion step, created in ConfirmDialog.MODE_DELETE; only showCancelAccountDialog
     * opens it.
     */
    private var cancelAccountDialog: ConfirmDialog? = null
    /**
     * First deletion step, created with mode 0; confirming it opens cancelAccountDialog.
     */
    private var deletionDialog: ConfirmDialog? = null
    private var revokeDialog: RevokeDialog?=null

    /**
     * Both exit paths share this main-looper handler, so exitApp can drop every pending post with
     * a single call.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())

    /**
     * The same runnable instance is posted on every confirm, so a second confirm queues a second
     * exit. The first run removes the rest through removeCallbacksAndMessages.
     */
    private val exitRunnable = Runnable {
        exitApp()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Runs once the view exists, since every line below reads requireView().
        PrivacyPrefs.setPrivacyAgreed(requireActivity(), true)
        // 下划线
        requireView().findViewById<TextView>(R.id.tv_copyright_text).paintFlags = Paint.UNDERLINE_TEXT_FLAG

        // 版权辖管
        requireView().findViewById<TextView>(R.id.tv_copyright_text).setOnClickListener { v: View -> this.onIcpRecordClick(v) }

        //版本更新
        requireView().findViewById<ConstraintLayout>(R.id.cl_version_update).setOnClickListener { v: View -> this.onVersionUpdateClick(v) }

        //意见反馈
        requireView().findViewById<ConstraintLayout>(R.id.cl_feedback).setOnClickListener { v: View -> this.onFeedbackClick(v) }

        //关于我们
        requireView().findViewById<ConstraintLayout>(R.id.cl_about_us).setOnClickListener { v: View -> this.onAboutUsClick(v) }

        //用户协议
        requireView().findViewById<ConstraintLayout>(R.id.cl_user_agreement).setOnClickListener { v: View -> this.onUserAgreementClick(v) }

        //隐私协议
        requireView().findViewById<ConstraintLayout>(R.id.cl_privacy_policy).setOnClickListener { v: View -> this.onPrivacyPolicyClick(v) }

        //撤回协议
        requireView().findViewById<ConstraintLayout>(R.id.cl_revoke_agreement).setOnClickListener { v: View -> this.onRevokeAgreementClick(v) }

        // Channels with this prefix get the deletion row hidden. The click listener is still
        // attached, but a GONE view receives no taps.
        if (ChannelHelper.getChannel(requireActivity()).startsWith("vivo")) {
            // vivo 渠道不显示注销账号入口
            requireView().findViewById<ConstraintLayout>(R.id.cl_account_deletion).visibility = View.GONE
        }
        //注销账号
        requireView().findViewById<ConstraintLayout>(R.id.cl_account_deletion).setOnClickListener { v: View -> this.onAccountDeletionClick(v) }
    }

    /**
     * Shows the installed versionName with a "V" prefix; for example, versionName 1.2.0 is shown
     * as V1.2.0.
     */
    override fun showVersionName() {
        val packageInfo =
            requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0)
        requireView().findViewById<TextView>(R.id.tv_version_code).setText("V" + packageInfo.versionName)
    }

    /**
     * 版本更新
     */
    private fun onVersionUpdateClick(view: View) {
        // No update check is made, so this toast is shown on every tap.
        ToastUtils.showShort("您已是最新版本")
    }

    /**
     * 意见反馈
     * @param view
     */
    private fun onFeedbackClick(view: View) {
        ActivityLauncher.internalStartActivity(requireActivity(), FeedbackActivity::class.java, arrayOf())
    }

    /**
     * 关于我们
     * @param view
     */
    private fun onAboutUsClick(view: View) {
        ActivityLauncher.internalStartActivity(requireActivity(), AboutUsActivity::class.java, arrayOf())
    }

    /**
     * 用户协议
     * @param view
     */
    private fun onUserAgreementClick(view: View) {
        WebLauncher.showSkipWeb(requireActivity(), "app_user_agreement", "用户协议")
    }

    /**
     * 隐私协议
     * @param view
     */
    private fun onPrivacyPolicyClick(view: View) {
        WebLauncher.showSkipWeb(requireActivity(), "privacy_user_agreement", "隐私协议")
    }

    /**
     * ICP备案查询
     * @param view
     */
    private fun onIcpRecordClick(view: View) {
        // mode = 1 sends this page to WebAgreementActivity instead of WebActivity.
        WebLauncher.showSkipWeb(requireActivity(), "https://beian.miit.gov.cn/#/Integrated/recordQuery", "ICP/IP地址/域名信息备案管理系统", mode = 1)
    }

    /**
     * 撤回协议
     * @param view
     */
    private fun onRevokeAgreementClick(view: View) {
        if (revokeDialog == null) {
            revokeDialog = RevokeDialog(requireActivity())
        }
        // The listener is set again on every click, not only when the dialog is created.
        // Confirming shows the toast and schedules the exit 3000 ms later.
        revokeDialog!!.setOnConfirmListener {
            ToastUtils.showShort("已撤销协议，3s后将自动退出应用")
            handler.postDelayed(exitRunnable, 3000)
        }
        revokeDialog!!.show()
    }

    /**
     * 注销账号
     * @param view
     */
    private fun onAccountDeletionClick(view: View) {
        if (deletionDialog == null) {
            deletionDialog = ConfirmDialog(requireActivity(), 0)
        }
        // Confirming the first dialog leads to the second; only that second confirm schedules the
        // exit.
        deletionDialog!!.onConfirm = { this.showCancelAccountDialog() }
        deletionDialog!!.show()
    }

    fun showCancelAccountDialog() {
        if (cancelAccountDialog == null) {
            cancelAccountDialog = ConfirmDialog(requireActivity(), ConfirmDialog.MODE_DELETE)
        }
        cancelAccountDialog!!.onConfirm = {
            ToastUtils.showShort("已注销，3s后将自动退出应用")
            handler.postDelayed(exitRunnable, 3000)
        }
        cancelAccountDialog!!.show()
    }

    private fun exitApp() {
        // Passing null removes all callbacks and messages on this handler, so any duplicate queued
        // exits never run.
        handler.removeCallbacksAndMessages(null)
        KvStore.put("app_splash_config", false)
        // The flag is stored before the restart is triggered.
        AppRestarter.restart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
