package com.app.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Sets the screen's layout, then lets the subclass bind its views and load its data.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract val layoutId: Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before initView runs, because subclasses look up their views in initView.
        setContentView(layoutId)
        initView(savedInstanceState)
        initData()
    }
}
