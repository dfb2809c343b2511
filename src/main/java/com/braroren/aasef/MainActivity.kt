/*
 * Switches the main screen between three tab fragments. Each tab label's click calls showTab with
 * its index. In one transaction, showTab hides every other tab's fragment and shows the chosen
 * one, or adds it under its tag the first time. It also recolours all labels. Fragments are looked
 * up again by tag and never held in fields.
 */
package com.braroren.aasef

import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.app.ui.base.BaseActivity
import com.hzjl.train.tyzkhcp.R
import unnamed.MineFragment
import unnamed.TrainSearchFragment
import unnamed.WeatherFragment

/**
 * The start: three tabs (weather, train tickets, settings), each fragment added once and shown
 * when its tab is tapped.
 */
class MainActivity : BaseActivity() {

    /**
     * tabIds, tabTags and the cases of newTab are matched by index, so a new tab must take the
     * same index in all three.
     */
    private val tabIds = intArrayOf(R.id.tab_weather, R.id.tab_train, R.id.tab_mine)
    private val tabTags = arrayOf("weather", "train", "mine")

    override val layoutId: Int
        get() = R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {
        tabIds.forEachIndexed { index, id ->
            findViewById<TextView>(id).setOnClickListener { showTab(index) }
        }
        showTab(0)
    }

    override fun initData() {}

    private fun showTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        tabTags.forEachIndexed { i, tag ->
            val fragment = supportFragmentManager.findFragmentByTag(tag)
            when {
                // Only a fragment already added can be hidden; a tab never opened has nothing to
                // hide.
                i != index -> fragment?.let { transaction.hide(it) }
                fragment != null -> transaction.show(fragment)
                else -> transaction.add(R.id.main_container, newTab(i), tag)
            }
            findViewById<TextView>(tabIds[i]).setTextColor(
                ContextCompat.getColor(this, if (i == index) R.color.color_accent else R.color.tab_normal)
            )
        }
        transaction.commit()
    }

    private fun newTab(index: Int): Fragment = when (index) {
        0 -> WeatherFragment()
        1 -> TrainSearchFragment()
        else -> MineFragment()
    }
}
