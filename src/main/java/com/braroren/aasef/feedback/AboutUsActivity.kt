/*
 * Shows an about screen: the top bar is adjusted for the status bar, the back icon finishes the
 * activity, and initData fills in the app version.
 */
package com.braroren.aasef.feedback

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.app.ui.base.BaseActivity
import com.hzjl.train.tyzkhcp.R

import unnamed.AppUtils
import unnamed.StatusBarHelper

class AboutUsActivity : BaseActivity() {

    override val layoutId: Int
        get() = R.layout.activity_about_us

    override fun initView(savedInstanceState: Bundle?) {

        val rlAboutUsTop = findViewById<RelativeLayout>(R.id.rl_about_us_top)
        StatusBarHelper.applyTo(rlAboutUsTop)
        StatusBarHelper.setLightStatusBar(this, true)

        val back: ImageView = findViewById(R.id.iv_about_us_back)
        back.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        val tvAboutVersion: TextView = findViewById(R.id.tv_about_us_version)
        // A version name of 1.2.0, for example, is shown as V1.2.0.
        val aboutVersion = "V" + AppUtils.getAppVersionName()
        tvAboutVersion.text = aboutVersion
    }
}
