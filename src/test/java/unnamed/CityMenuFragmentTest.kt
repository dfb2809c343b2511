/*
 * Tests the city drawer on the main screen: it lists the saved cities, switches the weather pager
 * on a tap, deletes through each row's swipe menu and reorders by long-press drag. Cities are
 * saved through CityManager before App.launch. The drawer is opened with the weather tab's address
 * button and then settled so its slide animation finishes. Assertions read both the drawer rows
 * and CityManager.loadCityList, so a change must reach storage as well as the adapter.
 */
package unnamed

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.braroren.aasef.MainActivity
import com.hzjl.train.tyzkhcp.R
import com.weather.app.core.bean.LoadState
import com.weather.app.core.bean.WeatherCity
import com.yanzhenjie.recyclerview.SwipeMenuView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.App

@RunWith(RobolectricTestRunner::class)
class CityMenuFragmentTest {
    @Before
    fun setUp() = App.startServers()

    @After
    fun tearDown() = App.reset()

    private fun saved() = CityManager.loadCityList().map { it.city }

    private fun saveThreeCities() = listOf("北京市" to "110000", "上海市" to "310000", "杭州市" to "330100").forEach { (name, code) ->
        CityManager.addCity(WeatherCity(name, code))
    }

    private fun openDrawer(main: MainActivity): RecyclerView {
        App.click(main, R.id.ivHomeAddAddress)
        App.settle(main)
        return main.findViewById(R.id.recycler_city)
    }

    private fun names(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_city_name).text.toString() }

    /** The row's swipe menu button, as a swipe reveals it. */
    private fun deleteButton(row: View): View {
        // The grandparent of ll_content is the layout holding the content and its menus. The menu
        // that has children is the side with a button, and its first child is taken as the delete
        // button.
        val layout = row.findViewById<View>(R.id.ll_content).parent.parent as ViewGroup
        val menu = (0 until layout.childCount).map { layout.getChildAt(it) }
            .first { it is SwipeMenuView && it.childCount > 0 } as ViewGroup
        return menu.getChildAt(0)
    }

    /** Long-presses a row and drags it down past the next one. */
    private fun dragDown(main: MainActivity, list: RecyclerView, from: Int) {
        val x = list.width / 2f
        // Positions are row centres in the list's own coordinates. The target is 10 px below the
        // next row's centre so the dragged row passes it.
        var y = list.getChildAt(from).let { it.top + it.height / 2f }
        val target = list.getChildAt(from + 1).let { it.top + it.height / 2f + 10 }
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        // Holding still for a second on the looper clock lets the long-press begin the drag before
        // any move.
        App.advance(1000)
        while (y < target) {
            y += 10
            // Moves in 10 px steps, 20 ms apart, all sharing the same downTime as one gesture.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0))
            App.advance(20)
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        App.settle(main)
    }

    @Test
    fun drawerListsSavedCitiesAndATapShowsThatCitysPage() {
        saveThreeCities()
        val main = App.launch()
        val list = openDrawer(main)
        assertEquals(listOf("北京市", "上海市", "杭州市"), names(list))

        // A tap on the third row moves the header and the pager to index 2, the city's place in
        // the saved list.
        App.click(list.getChildAt(2).findViewById<View>(R.id.ll_content))
        App.settle(main)
        assertEquals("杭州市", main.findViewById<TextView>(R.id.tvHeadAddress).text.toString())
        assertEquals(2, main.findViewById<ViewPager>(R.id.viewpager).currentItem)
    }

    @Test
    fun aCityAddedThroughTheDrawersAddIsListedWhenTheDrawerOpensAgain() {
        CityManager.addCity(WeatherCity("北京市", "110000"))
        val main = App.launch()
        val picker = App.openCityPicker(main)
        // The picker's second entry is expected to add 上海市. Advancing lets the add finish before
        // the drawer is reopened.
        App.click(picker.findViewById<ViewPager2>(R.id.vpSelectAddress).findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1))
        App.advance(200)
        val list = openDrawer(main)
        assertEquals(listOf("北京市", "上海市"), names(list))
    }

    @Test
    fun swipeDeleteRemovesACityButNotTheLocationCity() {
        // The location fix is added first so it sits at row 0, where delete is refused with a
        // toast.
        CityManager.addLocation(LoadState().apply { city = "北京市"; district = "海淀区"; code = "110108"; state = 1 })
        CityManager.addCity(WeatherCity("上海市", "310000"))
        val main = App.launch()
        val list = openDrawer(main)

        App.click(deleteButton(list.getChildAt(0)))
        assertEquals("不能删除定位城市", App.toast())
        App.click(deleteButton(list.getChildAt(1)))
        assertEquals(listOf("北京市"), saved())
        // itemCount shows that the adapter dropped the row too, not only storage.
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun theLastCityCannotBeDeleted() {
        CityManager.addCity(WeatherCity("上海市", "310000"))
        val list = openDrawer(App.launch())
        // With a single city, delete is refused and the list keeps it.
        App.click(deleteButton(list.getChildAt(0)))
        assertEquals("城市不能为空", App.toast())
        assertEquals(listOf("上海市"), saved())
    }

    @Test
    fun dragReordersAndSavesButTheFirstRowStays() {
        saveThreeCities()
        val main = App.launch()
        val list = openDrawer(main)
        // Dragging row 0 down leaves the order as it was, so the first row cannot move. Dragging
        // row 1 swaps 上海市 and 杭州市, and the new order is saved.
        dragDown(main, list, 0)
        assertEquals(listOf("北京市", "上海市", "杭州市"), saved())
        dragDown(main, list, 1)
        assertEquals(listOf("北京市", "杭州市", "上海市"), saved())
    }
}
