/*
 * Tests the weather page on the main screen for a saved city: its texts, the 15-day list, the
 * cooling and rain dialogs, recreation, pull-to-refresh and the error views. Most tests use the
 * shared weather server set up by App.startServers and compare the screen with
 * WeatherApiServer.answer. Others switch the URL to fake, whose replies are whatever the answer
 * field holds at request time, so a test can change the reply between loads. Loading is
 * asynchronous, so checks wait with App.waitUntil.
 */
package unnamed

import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.braroren.aasef.MainActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hzjl.train.tyzkhcp.R
import com.weather.app.core.bean.WeatherCity
import com.weather.app.main.bean.WeatherResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowView
import server.StandInServer
import server.WeatherApiServer
import testing.App
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CityWeatherFragmentTest {
    /** What the test's own weather server answers next. */
    private var answer: Map<String, Any> = emptyMap()
    /**
     * The lambda reads answer on each request, so assigning answer changes only later replies.
     */
    private val fake = StandInServer("/weather/query") { answer }

    @Before
    fun setUp() = App.startServers()

    @After
    fun tearDown() {
        // One test turns real draw traversals on; they are switched back off here so later tests
        // do not run with them.
        ShadowView.setUseRealDrawTraversals(false)
        fake.stop()
        App.reset()
    }

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    private fun launchWith(city: WeatherCity): MainActivity {
        CityManager.addCity(city)
        return App.launch()
    }

    /**
     * The condition text stays empty until an answer is shown, so a non-empty value marks the page
     * as loaded.
     */
    private fun loaded(main: MainActivity) = App.waitUntil { text(main, R.id.tv_city_weather_text).isNotEmpty() }

    /** An answer with one forecast day a daytime high and sky; the night is 5° colder. */
    private fun forecast(highs: List<Int>, skies: List<String>, code: Int = 200, aqiDays: Int = 0) = mapOf(
        "code" to code, "msg" to "", "data" to mapOf("weatherProvider" to "moji", "mojiData" to mapOf(
            "forecast" to highs.indices.map {
                // Day i is dated today plus i, and the night is the high minus 5; a high of 20
                // gives tempNight 15. With aqiDays 0, ifEmpty turns the empty list into null, so
                // the answer carries no aqi forecast.
                mapOf("predictDate" to LocalDate.now().plusDays(it.toLong()).toString(), "tempDay" to "${highs[it]}",
                    "tempNight" to "${highs[it] - 5}", "conditionDay" to skies[it], "conditionIdDay" to "1")
            },
            "condition" to mapOf("condition" to skies[0], "temp" to "${highs[0]}", "tips" to "提示"),
            "aqi" to mapOf("value" to "42"),
            "aqiForecast" to List(aqiDays) { mapOf("value" to 42) }.ifEmpty { null }
        ))
    )

    private fun useFake() = System.setProperty("api.weather.url", fake.start())

    @Test
    fun pageShowsTheApisWeatherAndSavesTheCityCard() {
        val main = launchWith(WeatherCity("杭州市", "330100").apply { province = "浙江省" })
        loaded(main)
        // Expected values come from the shared server's own answer for the same province and city,
        // parsed as the app's WeatherResponse.
        val json = Gson().toJson(WeatherApiServer.answer(mapOf("province" to "浙江省", "city" to "杭州市", "area" to "")))
        val info = Gson().fromJson<ApiResponse<WeatherResponse>>(json, object : TypeToken<ApiResponse<WeatherResponse>>() {}.type).data!!.mojiData!!
        val tomorrow = info.forecast!![1]
        // Sorting puts the smaller of tomorrow's day and night temperatures first, so the range
        // reads low~high whichever field is larger.
        val (low, high) = listOf(tomorrow.tempDay!!.toInt(), tomorrow.tempNight!!.toInt()).sorted()
        val aqi = info.aqi!!.value!!

        assertEquals(info.condition!!.condition, text(main, R.id.tv_city_weather_text))
        assertEquals("$low°~$high°", text(main, R.id.tv_city_weather_tem))
        // The air text is the quality label for the AQI followed by the number itself.
        assertEquals(WeatherUtils.getAirQualityText(aqi.toInt()) + aqi, text(main, R.id.tv_city_weather_air))
        // The headline is the first alert's content, or the condition tips when there is no alert.
        assertEquals(info.alert!!.firstOrNull()?.content ?: info.condition!!.tips, text(main, R.id.tv_headline))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.weather15DayView).visibility)

        App.click(main, R.id.tv_list)
        fun rows() = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv15Day).adapter!!.itemCount
        // The list starts collapsed at 6 rows, tapping the title expands it to 16, and the up
        // arrow collapses it again.
        assertEquals(6, rows())
        App.click(main, R.id.tv_15day_list_title)
        assertEquals(16, rows())
        App.click(main, R.id.iv_15day_up)
        assertEquals(6, rows())

        val card = CityManager.loadCityList().single()
        // The saved card holds tomorrow's sky and a range with a single degree sign at the end,
        // unlike the page text.
        assertEquals(tomorrow.conditionDay to "$low~$high°", card.weatherStatus to card.weatherRange)
    }

    @Test
    fun coolingAndRainDaysAreCountedAndListedInTheirDialogs() {
        useFake()
        // With highs 20, 16, 17, 13, 13, the drops are on day 1 (20 to 16) and day 3 (17 to 13).
        // Day 4 equals day 3 and does not count, giving 2. Rain days are 0, 2 and 4 (小雨, 雷阵雨,
        // 雨夹雪), giving 3.
        answer = forecast(listOf(20, 16, 17, 13, 13), listOf("小雨", "晴", "雷阵雨", "多云", "雨夹雪"))
        val main = launchWith(WeatherCity("北京市", "110000"))
        loaded(main)
        assertEquals("2天降温" to "3天有雨", text(main, R.id.tv_temp_jiang) to text(main, R.id.tv_rain_jiang))

        // The dialog's second text holds one line per day, each starting with its date before a
        // space.
        fun dialogDays() = App.texts(ShadowDialog.getLatestDialog().window!!.decorView)[1].lines().map { it.substringBefore(" ") }
        val dates = (0..4).map { LocalDate.now().plusDays(it.toLong()).toString() }
        App.click(main, R.id.ll_cooling)
        assertEquals(listOf(dates[1], dates[3]), dialogDays())
        App.click(main, R.id.ll_rain)
        assertEquals(listOf(dates[0], dates[2], dates[4]), dialogDays())
    }

    @Test
    fun aOneDayForecastOrAqiForecastStillShowsTheWeather() {
        useFake()
        answer = forecast(listOf(20), listOf("晴"))
        // One forecast day with no aqi forecast must still load. The second launch then tries two
        // days with a single aqi entry.
        loaded(launchWith(WeatherCity("北京市", "110000")))
        answer = forecast(listOf(20, 18), listOf("晴", "阴"), aqiDays = 1)
        loaded(App.launch())
    }

    @Test
    fun aPageTheSystemRecreatesShowsItsCityAgain() {
        CityManager.addCity(WeatherCity("杭州市", "330100").apply { province = "浙江省" })
        // Built directly instead of with App.launch so recreate can be called on the controller.
        // It is torn down at the end because App.reset does not track this controller.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        loaded(screen.get())
        screen.recreate()
        loaded(screen.get())
        screen.pause().stop().destroy()
    }

    /** Robolectric runs a view animation, such as the refresh spinner's, only in real draw traversals. */
    @Test
    fun pullToRefreshLoadsTheWeatherAgain() {
        useFake()
        // Needed so the refresh spinner's animation runs; tearDown turns it off again.
        ShadowView.setUseRealDrawTraversals(true)
        answer = forecast(listOf(20, 18, 16), listOf("晴", "晴", "晴"))
        val main = launchWith(WeatherCity("北京市", "110000"))
        loaded(main)
        // Only today's sky changes, which lets the test tell the reloaded page from the first one.
        answer = forecast(listOf(20, 18, 16), listOf("阴", "晴", "晴"))

        val layout = main.findViewById<View>(R.id.refreshLayout)
        val down = SystemClock.uptimeMillis()
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100f, 10f, 0))
        // The pointer moves from y 20 to 800 in 20 px steps before being released at 800.
        for (y in 20..800 step 20) layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 100f, y.toFloat(), 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 100f, 800f, 0))
        App.settle(main)
        App.waitUntil { text(main, R.id.tv_city_weather_text) == "阴" }
    }

    @Test
    fun noNetworkOffersARetryAndAnUnservedAreaIsOutOfRange() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // The current network info is kept so it can be restored for the retry.
        val online = manager.activeNetworkInfo
        val network = shadowOf(manager)
        network.setActiveNetworkInfo(null)
        val main = launchWith(WeatherCity("北京市", "110000"))
        assertEquals("当前网络不可用 试试看刷新页面", text(main, R.id.tv_net_error))
        assertEquals("网络不可用", App.toast())

        network.setActiveNetworkInfo(online)
        App.click(main, R.id.tv_try_again)
        loaded(main)
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_net_error).visibility)

        useFake()
        // A 404 code in the answer leads to the out-of-range message, with the retry button
        // hidden.
        answer = forecast(listOf(1, 2, 3), listOf("晴", "晴", "晴"), code = 404)
        CityManager.addCity(WeatherCity("香港", "810000"))
        val other = App.launch()
        App.waitUntil { text(other, R.id.tv_net_error) == "抱歉，该地区不在服务范围内，请重新选择地区" }
        assertEquals(View.GONE, other.findViewById<View>(R.id.tv_try_again).visibility)
    }
}
