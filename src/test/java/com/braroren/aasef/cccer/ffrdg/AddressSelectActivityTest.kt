/*
 * Robolectric tests of the city picker: adding a hot city, jumping with the letter bar, adding
 * from the list and from search, and refusing generic words, duplicates and an eleventh city. Each
 * test starts the servers first and resets the app afterwards.
 */
package com.braroren.aasef.cccer.ffrdg

import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.braroren.aasef.MainActivity
import com.braroren.aasef.cccer.indicator.SideLetterBar
import com.hzjl.train.tyzkhcp.R
import com.weather.app.core.bean.WeatherCity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.App
import unnamed.CityManager

@RunWith(RobolectricTestRunner::class)
class AddressSelectActivityTest {
    @Before
    fun setUp() = App.startServers()

    @After
    fun tearDown() = App.reset()

    /**
     * The hot city grid is the RecyclerView inside the picker's ViewPager2.
     */
    private fun hotCities(picker: AddressSelectActivity) =
        picker.findViewById<ViewPager2>(R.id.vpSelectAddress).findViewById<RecyclerView>(R.id.recyclerView)

    private fun header(main: MainActivity) = main.findViewById<TextView>(R.id.tvHeadAddress).text.toString()

    /**
     * Idling after setText lets the text-change search run before the assertions.
     */
    private fun search(picker: AddressSelectActivity, text: String) {
        picker.findViewById<EditText>(R.id.etAddress).setText(text)
        App.idle()
    }

    @Test
    fun tappedHotCityIsAddedAndMainShowsItsPage() {
        val main = App.launch()
        // The second hot city is 上海市; adding it returns to MainActivity, and advancing 200 lets
        // the header update.
        App.click(hotCities(App.openCityPicker(main)).getChildAt(1))
        App.next(MainActivity::class.java)
        App.advance(200)

        assertEquals(listOf("上海市"), CityManager.loadCityList().map { it.city })
        assertEquals("上海市", header(main))
    }

    @Test
    fun letterBarScrollsPastTheHeaderAndListOrSearchTapAddsTheCity() {
        val main = App.launch()
        val picker = App.openCityPicker(main)
        val bar = picker.findViewById<SideLetterBar>(R.id.sb_choose_area)
        // Each of the 26 letters takes an equal slice of the bar. H has index 7, so 7.5 slices
        // down is its middle, for example 150 on a bar 520 high.
        val y = bar.height * ('H' - 'A' + 0.5f) / 26
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, y, 0))
        App.idle()
        val list = picker.findViewById<RecyclerView>(R.id.rv_choose_area)
        val first = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val sorted = CityManager.getAllCitiesSorted()
        // The expected position is one past the index of the first H city, because one row comes
        // before the sorted cities.
        assertEquals(sorted.indexOfFirst { it.pinyin.startsWith("H") } + 1, first)

        // The first visible child is that first H city, so tapping it makes it the header city.
        App.click(list.getChildAt(0))
        App.advance(200)
        assertEquals(sorted.first { it.pinyin.startsWith("H") }.city, header(main))

        val second = App.openCityPicker(main)
        search(second, "海淀")
        val results = second.findViewById<RecyclerView>(R.id.rvSearchAddress)
        // Search results show the province, city and district separated by spaces.
        assertEquals(listOf("北京市 北京市 海淀区"), App.texts(results))
        App.click(results.getChildAt(0))
        App.advance(200)
        assertEquals("海淀区", header(main))
        assertEquals(2, CityManager.loadCityList().size)
    }

    @Test
    fun genericWordsDuplicatesAndAnEleventhCityAreRefused() {
        CityManager.addCity(WeatherCity("北京市", "110000"))
        val main = App.launch()
        val picker = App.openCityPicker(main)
        // Clearing the field before each word makes every word a fresh change, so each one shows
        // the refusal toast.
        for (word in listOf("中国", "省", "市", "区", "县")) {
            search(picker, "")
            search(picker, word)
            assertEquals("请输入具体城市名称", App.toast())
        }
        // 市辖 is not refused as a generic word, but it matches nothing, so the list holds only the
        // no-result row.
        search(picker, "市辖")
        assertEquals(listOf<String>("没有找到相关城市"), App.texts(picker.findViewById(R.id.rvSearchAddress)))

        // The first hot city is the 北京市 added above, so it is refused as a duplicate.
        App.click(hotCities(picker).getChildAt(0))
        assertEquals("当前城市已存在", App.toast())

        // Nine more codes bring the saved list to ten, the limit, so tapping a new hot city is
        // refused and the count stays 10.
        listOf("110101", "110102", "110105", "110106", "110108", "120101", "120102", "120103", "310101")
            .forEach { CityManager.addCity(WeatherCity("城市", it)) }
        val full = App.openCityPicker(main)
        App.click(hotCities(full).getChildAt(4))
        assertEquals("最多只能添加10个城市", App.toast())
        assertEquals(10, CityManager.loadCityList().size)
    }
}
