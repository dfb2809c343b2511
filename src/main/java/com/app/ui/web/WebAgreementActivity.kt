/*
 * Shows a web page whose URL and title arrive as intent extras, in a WebView under a title bar
 * with a back button that finishes the activity. Before loading, initWebSetting turns on
 * JavaScript and DOM storage, turns off caching and clears cache, form data, history and cookies.
 * When a page finishes loading, the client blanks the 'token' entry in localStorage and reloads
 * the page. The WebView is looked up by id at each use rather than kept in a field.
 */
package com.app.ui.web

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.app.ui.base.BaseActivity
import com.hzjl.train.tyzkhcp.R

import unnamed.StatusBarHelper
import unnamed.WebLauncher

class WebAgreementActivity : BaseActivity() {

    /**
     * Null when the intent has no extras, empty when the key is missing; either way nothing is
     * loaded.
     */
    private var mWebUrl: String? = null
    private var mWebTitle: String? = null
    /**
     * Set after the first token-clearing reload, so the onPageFinished that follows that reload
     * skips the reload step.
     */
    private var isLoad = false
    private var mWebType = 0

    override val layoutId: Int
        get() = R.layout.activity_web_agreement

    override fun initData() {
    }

    val webClient: WebViewClient = object : WebViewClient() {

        override fun onPageFinished(view: WebView?, s: String?) {

            //这里移除token

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Without this check each reload would fire onPageFinished again and reload again;
                // the first finish clears and reloads, the second finds isLoad true.
                if (!isLoad) {
                    // Overwrites the stored token with an empty value, so the reloaded page runs
                    // without it.
                    findViewById<WebView>(R.id.wb_agreement_web).evaluateJavascript("window.localStorage.setItem('token','');", null)
                    findViewById<WebView>(R.id.wb_agreement_web).reload()
                    isLoad = true
                }
            } else {
                // Releases before KitKat have no evaluateJavascript, so the script is run through
                // a javascript: URL instead.
                findViewById<WebView>(R.id.wb_agreement_web).loadUrl("javascript:(function({window.localStorage.setItem('token','')})()")
                findViewById<WebView>(R.id.wb_agreement_web).reload()
            }
        }

        // Cancelling stops any load that hits a certificate error, so such a page is never shown.
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            handler?.cancel()
        }

    }

    /**
     * Only defers to the default, so the heading comes from the intent title, not the page's
     * title.
     */
    val webChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, s: String?) {
            super.onReceivedTitle(view, s)
        }
    }


    /**
     * Must run before loadUrl in initView, so that the settings and both clients already apply to
     * the first load.
     */
    @SuppressLint("JavascriptInterface")
    private fun initWebSetting() {
        val webSettings = findViewById<WebView>(R.id.wb_agreement_web).settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        findViewById<WebView>(R.id.wb_agreement_web).webViewClient = webClient
        findViewById<WebView>(R.id.wb_agreement_web).webChromeClient = webChromeClient



        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE //关闭webview中缓存
        //清除缓存、历史记录
        findViewById<WebView>(R.id.wb_agreement_web).clearCache(true)
        findViewById<WebView>(R.id.wb_agreement_web).clearFormData()
        findViewById<WebView>(R.id.wb_agreement_web).clearHistory()
        //清除cookie
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()

        //支持缩放
        webSettings.setSupportZoom(true)
        webSettings.useWideViewPort = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.displayZoomControls = true
        webSettings.defaultFontSize = 12// 默认设置 WebView 字体的大小，默认为16
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is turned on only when the FLAG_DEBUGGABLE bit is set in the
            // application flags.
            WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Page script sees this activity as window.android; from API 17 only methods annotated
            // @JavascriptInterface can be called.
            findViewById<WebView>(R.id.wb_agreement_web).addJavascriptInterface(this, "android")
        }
        findViewById<WebView>(R.id.wb_agreement_web).clearCache(true)
        findViewById<WebView>(R.id.wb_agreement_web).clearFormData()
        findViewById<WebView>(R.id.wb_agreement_web).clearHistory()
        //清除cookie
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Any exception during teardown is swallowed, so a failure here cannot crash the finishing
        // activity.
        try {
            findViewById<WebView>(R.id.wb_agreement_web).removeAllViews()
            findViewById<WebView>(R.id.wb_agreement_web).destroy()
        } catch (e: Exception) {
        }


    }

    override fun onResume() {
        super.onResume()
        // resumeTimers acts on all WebViews in the process, not only this one.
        findViewById<WebView>(R.id.wb_agreement_web).resumeTimers()//激活WebView
        findViewById<WebView>(R.id.wb_agreement_web).onResume()
    }

    override fun initView(savedInstanceState: Bundle?) {
        val titleBar = findViewById<ConstraintLayout>(R.id.title_bar)
        StatusBarHelper.applyTo(titleBar)
        StatusBarHelper.setLightStatusBar(this, true)
        initWebSetting()
        val bundle = intent.extras
        mWebUrl = bundle?.getString(WebLauncher.SKIP_WEB_URL, "") //网址
        mWebTitle = bundle?.getString(WebLauncher.SKIP_WEB_TITLE, "") //标题
        // Throws if the intent carried no extras at all, before any page is loaded.
        mWebType = bundle!!.getInt(WebLauncher.SKIP_WEB_TYPE, 0) //类型
        if(!TextUtils.isEmpty(mWebUrl)){
            findViewById<WebView>(R.id.wb_agreement_web).loadUrl(mWebUrl!!)
        }
        // With an empty title the layout's own text stays.
        if(!TextUtils.isEmpty(mWebTitle)){
            findViewById<TextView>(R.id.tv_web_agreement_title).text = mWebTitle
        }
        findViewById<ImageView>(R.id.iv_web_agreement_back).setOnClickListener {
            finish()
        }
    }


}
