/*
 * Shows one detail image picked by the "title" intent extra, under a top bar handled by
 * StatusBarHelper, with a back button that finishes this activity.
 */
package com.braroren.aasef.zxdetails

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import com.app.ui.base.BaseActivity
import com.hzjl.train.tyzkhcp.R
import unnamed.StatusBarHelper

class ZxDetailsActivity : BaseActivity() {
    override val layoutId: Int
        get() {


            return R.layout.activity_zx_details
        }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTo(findViewById<RelativeLayout>(R.id.rl_zx_top))
        // Only "zx_two" selects the second image; "zx_one", any other string, or a missing extra
        // (null) falls through to the first image.
        when (intent.getStringExtra("title")) {
            "zx_one"->{
                findViewById<ImageView>(R.id.iv_zx_pic).setImageResource(R.mipmap.bg_zx_one)
            }
            "zx_two"->{
                findViewById<ImageView>(R.id.iv_zx_pic).setImageResource(R.mipmap.bg_zx_two)
            }
            else->{
                findViewById<ImageView>(R.id.iv_zx_pic).setImageResource(R.mipmap.bg_zx_one)
            }
        }
        this.findViewById<ImageView>(R.id.iv_zx_back).setOnClickListener {
            this.finish()
        }
            }

    /**
     * Nothing to load here, since all setup happens in initView.
     */
    override fun initData() {

    }
}
