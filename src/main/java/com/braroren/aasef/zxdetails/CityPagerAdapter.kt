/*
 * Serves a fixed list of fragments to a ViewPager2, one page per entry.
 */
package com.braroren.aasef.zxdetails

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter

/** Pages of the given fragments. */
class CityPagerAdapter(activity: FragmentActivity, fragmentManager: FragmentManager, private val fragments: List<Fragment?>) :
    FragmentStateAdapter(fragmentManager, activity.lifecycle) {

    override fun getItemCount(): Int = fragments.size

    /**
     * Every entry must be non-null; a null entry throws when its page is created.
     */
    override fun createFragment(position: Int): Fragment = fragments[position]!!
}
