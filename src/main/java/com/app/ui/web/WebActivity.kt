package com.app.ui.web

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.app.ui.base.BaseActivity
import com.hzjl.train.tyzkhcp.R
import unnamed.StatusBarHelper
import unnamed.WebLauncher

/**
 * The in-app browser. A web address is opened as it is; any other value names one of the app's
 * own pages in assets, such as "app_user_agreement".
 */
class WebActivity : BaseActivity() {

    override val layoutId: Int
        get() = R.layout.activity_web_agreement

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTo(findViewById(R.id.title_bar))
        findViewById<TextView>(R.id.tv_web_agreement_title).text = intent.getStringExtra(WebLauncher.SKIP_WEB_TITLE)
        // A missing extra is treated as empty and goes to the asset branch.
        val url = intent.getStringExtra(WebLauncher.SKIP_WEB_URL) ?: ""
        findViewById<WebView>(R.id.wb_agreement_web).loadUrl(
            if (url.startsWith("http")) url else "file:///android_asset/$url.html"
        )
        findViewById<ImageView>(R.id.iv_web_agreement_back).setOnClickListener { finish() }
    }

    override fun initData() {}
}
