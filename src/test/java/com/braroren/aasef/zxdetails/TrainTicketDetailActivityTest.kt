/*
 * Drives the train search results screen against the train API server that App.startServers points
 * the app at. Tests open TrainTicketDetailActivity either from the main screen's search button or
 * through its start method. Results arrive from a background request, so the tests poll the list
 * adapter's data with App.waitUntil. Expected lists come from TrainApiServer.answer itself,
 * round-tripped through Gson into TrainQueryResponse, so the assertions compare the screen with
 * what the server sends. App.reset after each test destroys the activities and clears shared
 * state.
 */
package com.braroren.aasef.zxdetails

import android.content.Intent
import android.net.ConnectivityManager
import android.widget.DatePicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.hzjl.train.tyzkhcp.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StandInServer
import server.TrainApiServer
import testing.App
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class TrainTicketDetailActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = App.startServers()

    @After
    fun tearDown() = App.reset()

    /** The stand-in's own answer for a route and date. */
    private fun expected(start: String, end: String, date: LocalDate) = Gson().fromJson(
        Gson().toJson(TrainApiServer.answer(mapOf("start" to start, "end" to end, "date" to date.toString()))),
        TrainQueryResponse::class.java
    ).result.list

    private fun open(start: String, end: String, highSpeed: Int): TrainTicketDetailActivity {
        // The date is today's ISO text from LocalDate.toString, and highSpeed is passed through as
        // an Int flag. 1 is the value the high-speed test uses.
        TrainTicketDetailActivity.start(app, start, end, highSpeed, LocalDate.now().toString())
        return App.next(TrainTicketDetailActivity::class.java)
    }

    private fun trains(activity: TrainTicketDetailActivity) =
        (activity.findViewById<RecyclerView>(R.id.rv_train_list).adapter as unnamed.TrainTicketAdapter).data

    /**
     * Holds once the adapter has exactly count trains. With count 0 it waits for a previously
     * filled list to be cleared.
     */
    private fun loaded(activity: TrainTicketDetailActivity, count: Int) = App.waitUntil { trains(activity).size == count }

    @Test
    fun searchListsTheRoutesTrainsAndATapOpensItsSeats() {
        val main = App.launch()
        App.click(main, R.id.tab_train)
        App.click(main, R.id.tv_search)
        val list = App.next(TrainTicketDetailActivity::class.java)
        val expected = expected("北京", "上海", LocalDate.now())
        loaded(list, expected.size)
        // The route's trains must come in this order when no high-speed filter is set. The next
        // line then checks their full content.
        assertEquals(listOf("G101", "G105", "D701", "T109"), trains(list).map { it.trainno })
        assertEquals(expected, trains(list))

        val rows = list.findViewById<RecyclerView>(R.id.rv_train_list)
        // T109 is the fourth row. Scrolling and settling lay it out, because only laid-out rows
        // are children that can be searched.
        rows.scrollToPosition(3)
        App.settle(list, 50)
        val t109 = (0 until rows.childCount).map { rows.getChildAt(it) }.first { "T109" in App.texts(it) }
        // take(7) keeps the row's departure, number, duration, arrival, price and stations; any
        // later texts in the row are not checked.
        assertEquals(listOf("20:05", "T109", "14小时46分", "10:51", "¥128.5", "北京", "上海"), App.texts(t109).take(7))
        App.click(t109)
        val seats = App.next(SeatDetailActivity::class.java)
        assertEquals(listOf("北京", "→", "上海", "20:05", "北京", "T109", "14小时46分", "10:51", "上海"), App.texts(seats.window.decorView).take(9))
        // Only the first text of each three-text row, the seat name, is compared here.
        assertEquals(listOf("软卧", "硬卧", "硬座", "无座"), App.texts(seats.findViewById(R.id.rv_seat_list)).chunked(3).map { it[0] })
    }

    @Test
    fun theDateStripAndCalendarReloadAndHighSpeedKeepsGTrains() {
        // The route is given with the 市 suffix and the header shows it without. highSpeed 1
        // narrows the list to G trains.
        val list = open("北京市", "上海市", 1)
        assertEquals("北京" to "上海", list.findViewById<TextView>(R.id.tv_route_start).text.toString() to list.findViewById<TextView>(R.id.tv_route_end).text.toString())
        loaded(list, 2)
        assertEquals(listOf("G101", "G105"), trains(list).map { it.trainno })

        val strip = list.findViewById<RecyclerView>(R.id.rv_date_selector)
        App.settle(list, 50)
        // The third cell of the date strip is taken as today plus two days, as the expected date
        // below assumes.
        App.click(strip.getChildAt(2))
        val day = LocalDate.now().plusDays(2)
        // The expectation is that day's server answer kept to numbers starting with G, the same
        // narrowing the high-speed flag gave above.
        App.waitUntil { trains(list) == expected("北京", "上海", day).filter { it.trainno.startsWith("G") } }

        App.click(list, R.id.iv_date_calendar)
        val yesterday = LocalDate.now().minusDays(1)
        val dialog = ShadowDialog.getLatestDialog()
        // DatePicker months are zero-based, hence monthValue - 1.
        dialog.findViewById<DatePicker>(R.id.date_picker).updateDate(yesterday.year, yesterday.monthValue - 1, yesterday.dayOfMonth)
        App.click(dialog.findViewById(R.id.tv_sure))
        // A past date leaves the list empty and shows the no-result toast.
        loaded(list, 0)
        assertEquals("暂未查到信息", App.toast())
    }

    @Test
    fun aNewDateCancelsTheRequestStillRunningForTheLastOne() {
        // The first request, for today, is answered a second late and with another route's trains.
        var first = true
        // Only the first request is delayed, and it answers for 南京 instead of 上海. If its late
        // answer reached the list, the list would no longer equal tomorrow's trains.
        val slow = StandInServer("/train/query") { params ->
            if (!first) TrainApiServer.answer(params) else {
                first = false
                Thread.sleep(1000)
                TrainApiServer.answer(params + ("end" to "南京"))
            }
        }
        // Set after setUp has pointed the train URL at the shared server, so the requests in this
        // test go to slow instead.
        System.setProperty("api.train.url", slow.start())
        try {
            val list = open("北京", "上海", 0)
            App.settle(list, 50)
            App.click(list.findViewById<RecyclerView>(R.id.rv_date_selector).getChildAt(1))
            val tomorrow = expected("北京", "上海", LocalDate.now().plusDays(1))
            App.waitUntil { trains(list) == tomorrow }
            // Sleeping past the one-second delay lets the stale answer come back. Advancing the
            // looper then runs whatever it posted, and the list must still hold tomorrow's trains.
            Thread.sleep(1200)
            App.advance(100)
            assertEquals(tomorrow, trains(list))
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            slow.stop()
        }
    }

    @Test
    fun withoutANetworkTheListSaysSo() {
        // A null active network makes the screen show the network error toast and leaves the list
        // empty.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val list = open("北京", "上海", 0)
        assertEquals("当前网络错误，请检查网络", App.toast())
        assertEquals(0, trains(list).size)
    }
}
