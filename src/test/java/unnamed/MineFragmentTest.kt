/*
 * Tests the mine tab of the main screen: its version text, the entries that open the feedback,
 * about, agreement and record pages, the revoke and account deletion flows, and the hidden
 * deletion entry for one channel. Each entry is tapped with App.click, and the started activity is
 * opened with App.next, which also checks the activity class. The revoke and deletion tests read
 * the KvStore key app_splash_config: it still reads true after cancelling and false after
 * confirming.
 */
package unnamed

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.app.ui.web.WebActivity
import com.app.ui.web.WebAgreementActivity
import com.braroren.aasef.MainActivity
import com.braroren.aasef.feedback.AboutUsActivity
import com.braroren.aasef.feedback.FeedbackActivity
import com.hzjl.train.tyzkhcp.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.App

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = App.reset()

    private fun mineTab(): MainActivity = App.launch().also { App.click(it, R.id.tab_mine) }

    private fun title(activity: android.app.Activity) = activity.findViewById<TextView>(R.id.tv_web_agreement_title).text.toString()

    /**
     * lastLoadedUrl comes from Robolectric's WebView shadow and is the URL the page last loaded.
     */
    private fun url(activity: android.app.Activity) = shadowOf(activity.findViewById<WebView>(R.id.wb_agreement_web)).lastLoadedUrl

    private fun dialogButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)

    @Test
    fun entriesShowTheVersionAndOpenTheirScreens() {
        val main = mineTab()
        assertEquals("V1.0.0", main.findViewById<TextView>(R.id.tv_version_code).text.toString())
        App.click(main, R.id.cl_version_update)
        assertEquals("您已是最新版本", App.toast())

        App.click(main, R.id.cl_feedback)
        App.next(FeedbackActivity::class.java)
        App.click(main, R.id.cl_about_us)
        val about = App.next(AboutUsActivity::class.java)
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_about_us_version).text.toString())
        App.click(about, R.id.iv_about_us_back)
        assertTrue(about.isFinishing)

        App.click(main, R.id.cl_user_agreement)
        val agreement = App.next(WebActivity::class.java)
        assertEquals("用户协议" to "file:///android_asset/app_user_agreement.html", title(agreement) to url(agreement))
        App.click(main, R.id.cl_privacy_policy)
        val privacy = App.next(WebActivity::class.java)
        assertEquals("隐私协议" to "file:///android_asset/privacy_user_agreement.html", title(privacy) to url(privacy))
        // Both asset files must exist, so the loaded URLs point at real pages.
        assertTrue(app.assets.list("")!!.toList().containsAll(listOf("app_user_agreement.html", "privacy_user_agreement.html")))

        App.click(main, R.id.tv_copyright_text)
        val record = App.next(WebAgreementActivity::class.java)
        // Only the record page's title is checked, not its URL.
        assertEquals("ICP/IP地址/域名信息备案管理系统", title(record))
    }

    @Test
    fun revokingAndDeletingRestartTheAppThreeSecondsAfterConfirming() {
        val main = mineTab()
        App.click(main, R.id.cl_revoke_agreement)
        App.click(dialogButton(R.id.tv_cancel))
        App.click(main, R.id.cl_account_deletion)
        App.click(dialogButton(R.id.tv_cancel))
        // After both cancels, 3.5 seconds pass with no toast and no restart coming due.
        App.advance(3500)
        assertNull(App.toast())
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(KvStore.getBoolean("app_splash_config"))

        // Revoking needs one confirmation and deletion needs two, and each shows its own toast.
        for ((entry, confirmations, message) in listOf(
            Triple(R.id.cl_revoke_agreement, 1, "已撤销协议，3s后将自动退出应用"),
            Triple(R.id.cl_account_deletion, 2, "已注销，3s后将自动退出应用")
        )) {
            // The flag and the toast record are reset each round so the assertions see only this
            // entry's effects.
            KvStore.put("app_splash_config", true)
            ShadowToast.reset()
            App.click(main, entry)
            repeat(confirmations) { App.click(dialogButton(R.id.tv_sure)) }
            assertEquals(message, App.toast())
            // At 2900 ms there is no restart yet; another 200 ms passes three seconds, and the
            // restart intent for MainActivity appears.
            App.advance(2900)
            assertNull(shadowOf(app).nextStartedActivity)
            App.advance(200)
            val restart = shadowOf(app).nextStartedActivity
            assertEquals(MainActivity::class.java.name, restart.component!!.className)
            // The restart intent clears the task.
            assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
            // getBoolean is given true as its default, so a false result means false was written,
            // not that the key is missing.
            assertFalse(KvStore.getBoolean("app_splash_config", true))
        }
    }

    @Test
    fun aVivoChannelHidesAccountDeletion() {
        // The CHANNEL meta-data is set before launch so the tab sees it when it is built.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData.putString("CHANNEL", "vivo_store")
        val main = mineTab()
        assertEquals(View.GONE, main.findViewById<View>(R.id.cl_account_deletion).visibility)
    }
}
