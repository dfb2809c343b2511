/*
 * Robolectric test that launches the app and walks through the bottom tabs, checking that each tab
 * shows its own screen and hides the previous one.
 */
package com.braroren.aasef

import android.view.View
import com.hzjl.train.tyzkhcp.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.App

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After
    fun tearDown() = App.reset()

    @Test
    fun launcherOpensMainActivityAndEachTabShowsItsScreen() {
        val main = App.launch()
        // isShown is false if the view or any of its ancestors is not visible.
        fun shown(id: Int) = main.findViewById<View>(id).isShown
        assertTrue(shown(R.id.drawer_layout))
        // With no saved cities, the error area holds only the hint to add a city.
        assertEquals("还没有城市，点击左上角添加城市吧～", App.texts(main.findViewById(R.id.ll_net_error)).single())

        App.click(main, R.id.tab_train)
        assertTrue(shown(R.id.tv_search))
        assertFalse(shown(R.id.drawer_layout))

        App.click(main, R.id.tab_mine)
        assertTrue(shown(R.id.cl_feedback))
        assertFalse(shown(R.id.tv_search))

        App.click(main, R.id.tab_weather)
        assertTrue(shown(R.id.drawer_layout))
    }
}
