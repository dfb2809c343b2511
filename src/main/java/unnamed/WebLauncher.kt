/*
 * Opens an in-app web screen. showSkipWeb puts the url, the title and, for mode 0, the type into
 * an Intent under the three extra keys, and starts WebActivity for mode 0 or WebAgreementActivity
 * for any other mode.
 */
package unnamed

import android.content.Context
import android.content.Intent
import com.app.ui.web.WebActivity
import com.app.ui.web.WebAgreementActivity

/***
 *
 * 启动app内置浏览器
 *
 ***/
object WebLauncher {

    /**
     * Both target activities receive their values under these shared extra names.
     */
    const val SKIP_WEB_URL = "web_url"
    const val SKIP_WEB_TITLE = "web_title"
    const val SKIP_WEB_TYPE = "web_type"

    /**
     *
     * mode 为 0 时打开 WebActivity，否则打开 WebAgreementActivity
     *
     * @param context
     * @param url
     * @param title
     * @param type
     * @param mode
     */
    fun showSkipWeb(context: Context, url: String?, title: String?, type: Int = 0, mode: Int = 0) {
        if (mode == 0) {
            context.startActivity(Intent(context, WebActivity::class.java).apply {
                putExtra(SKIP_WEB_URL, url)
                putExtra(SKIP_WEB_TITLE, title)
                putExtra(SKIP_WEB_TYPE, type)
            })
        } else {
            // This branch never puts SKIP_WEB_TYPE, so type has no effect unless mode is 0.
            val intent = Intent()
            intent.putExtra(SKIP_WEB_URL, url)
            intent.putExtra(SKIP_WEB_TITLE, title)
            intent.setClass(context, WebAgreementActivity::class.java)
            context.startActivity(intent)
        }
    }

}
