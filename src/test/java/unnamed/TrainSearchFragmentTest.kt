/*
 * Drives the train tab of the main activity under Robolectric, checking the search form, the
 * station picker, the search history and the banner links. Each test starts from App.launch and a
 * tap on the train tab, and App.reset after every test clears what the previous one left.
 * pickStation ties the two activities together: it taps a station field and takes the picker that
 * was started. It lets the test act in the picker, then hands the picker's result code and intent
 * back to the main activity and idles the looper so the form shows the outcome.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.app.ui.web.WebAgreementActivity
import com.braroren.aasef.MainActivity
import com.braroren.aasef.cccer.indicator.SideLetterBar
import com.braroren.aasef.zxdetails.SelectAddressActivity
import com.braroren.aasef.zxdetails.TrainTicketDetailActivity
import com.braroren.aasef.zxdetails.ZxDetailsActivity
import com.hzjl.train.tyzkhcp.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.App
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class TrainSearchFragmentTest {
    /**
     * Read on each use rather than stored, so it always returns the application Robolectric has
     * set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = App.reset()

    /**
     * Every test works on the train form, so this launches the main activity and taps its tab
     * before returning it.
     */
    private fun trainTab(): MainActivity = App.launch().also { App.click(it, R.id.tab_train) }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Builds the date field's label with no zero padding; the third day of the third month gives
     * 3月3日. The form adds 今天 after today's label, as the first test expects.
     */
    private fun label(date: LocalDate) = "${date.monthValue}月${date.dayOfMonth}日"

    /** Taps a station; the picker opens, pick chooses a city there, and its result comes back. */
    private fun pickStation(main: MainActivity, station: Int, pick: (SelectAddressActivity) -> Unit): Intent? {
        App.click(main, station)
        // The intent is only peeked, not taken, because the same request must be passed to
        // receiveResult below.
        val request = shadowOf(app).peekNextStartedActivity()
        val picker = App.next(SelectAddressActivity::class.java)
        pick(picker)
        // May be null when pick closes the picker without setting a result; the form then stays as
        // it was.
        val result: Intent? = shadowOf(picker).resultIntent
        // Hands the picker's outcome to the main activity as its activity result, since
        // Robolectric does not pass results between activities by itself.
        shadowOf(main).receiveResult(request, shadowOf(picker).resultCode, result)
        // Idling runs the posted work, so the station text shows the result before the caller
        // reads it.
        App.idle()
        return result
    }

    /**
     * Typing into the search field fills the results list; idling lets the list lay out its rows
     * before the caller taps one.
     */
    private fun search(picker: SelectAddressActivity, text: String): RecyclerView {
        picker.findViewById<EditText>(R.id.etAddress).setText(text)
        App.idle()
        return picker.findViewById(R.id.rvSearchAddress)
    }

    @Test
    fun formPicksStationsAndDateAndSearchesTheRoute() {
        val main = trainTab()
        assertEquals(label(LocalDate.now()) + " 今天", text(main, R.id.tv_date))
        // Searching 杭 and tapping the first row makes 杭州市 the destination.
        pickStation(main, R.id.tv_end_station) { App.click(search(it, "杭").getChildAt(0)) }
        // Only the end was picked, so 北京 is the value the start field had when the form opened.
        assertEquals("北京" to "杭州市", text(main, R.id.tv_start_station) to text(main, R.id.tv_end_station))
        App.click(main, R.id.iv_swap_stations)
        assertEquals("杭州市" to "北京", text(main, R.id.tv_start_station) to text(main, R.id.tv_end_station))

        val day = LocalDate.now().plusDays(3)
        App.click(main, R.id.tv_date)
        val dialog = ShadowDialog.getLatestDialog()
        // DatePicker months are zero-based, hence monthValue - 1. Three days ahead is chosen so
        // that the label has no 今天 suffix.
        dialog.findViewById<DatePicker>(R.id.date_picker).updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        // The chosen day reaches the form only once the dialog's confirm view is tapped.
        App.click(dialog.findViewById(R.id.tv_sure))
        assertEquals(label(day), text(main, R.id.tv_date))

        main.findViewById<CheckBox>(R.id.cb_only_high_speed).isChecked = true
        App.click(main, R.id.tv_search)
        // nextStartedActivity takes the intent off the queue, so the extras are read from the same
        // intent whose target was checked.
        val extras = shadowOf(app).nextStartedActivity.also {
            assertEquals(TrainTicketDetailActivity::class.java.name, it.component!!.className)
        }.extras!!
        // The checked box travels as the integer 1, and the date as yyyy-MM-dd text.
        assertEquals(listOf("杭州市", "北京", 1, day.toString()), listOf("extra_start", "extra_end", "extra_only_high_speed", "extra_date").map { extras.get(it) })
        // A search records its route in the history list as start-end.
        assertEquals(listOf("杭州市-北京"), App.texts(main.findViewById(R.id.rv_search_history)))
    }

    /**
     * Pickers tell the form which field asked through hcpStation (startStation or endStation) and
     * give the chosen city through cityStation.
     */
    @Test
    fun pickerResultsNameTheSideThatAskedAndADoubleTapCountsOnce() {
        val main = trainTab()
        val hot = pickStation(main, R.id.tv_start_station) {
            // The hot-city grid sits inside the picker's pager; its second cell yields 上海市, as the
            // assertion below shows.
            val grid = it.findViewById<ViewPager2>(R.id.vpSelectAddress).findViewById<RecyclerView>(R.id.recyclerView)
            App.click(grid.getChildAt(1))
        }
        assertEquals("startStation" to "上海市", hot!!.getStringExtra("hcpStation") to hot.getStringExtra("cityStation"))
        assertEquals("上海市", text(main, R.id.tv_start_station))

        val list = pickStation(main, R.id.tv_end_station) {
            val bar = it.findViewById<SideLetterBar>(R.id.sb_choose_area)
            // Aims at the middle of the H slot, treating the bar as 26 equal letter slots: 'H' -
            // 'A' is 7, so y is height × 7.5 / 26.
            val y = bar.height * ('H' - 'A' + 0.5f) / 26
            // A single touch down on the bar moves the city list to that letter; no move or up
            // event is sent.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, y, 0))
            App.idle()
            val rows = it.findViewById<RecyclerView>(R.id.rv_choose_area)
            // Rows 0 and 1 are tapped back to back. The result stays at the first tap's 杭州市, so a
            // further tap after a choice does not replace it.
            App.click(rows.getChildAt(0))
            App.click(rows.getChildAt(1))
        }
        assertEquals("endStation" to "杭州市", list!!.getStringExtra("hcpStation") to list.getStringExtra("cityStation"))
        assertEquals("上海市" to "杭州市", text(main, R.id.tv_start_station) to text(main, R.id.tv_end_station))

        pickStation(main, R.id.tv_end_station) {
            // Searching the single character 县 is refused with a toast asking for a specific city
            // name.
            search(it, "县")
            assertEquals("请输入具体城市名称", App.toast())
            // Finishing without a result leaves pickStation's intent null and the end field at
            // 杭州市.
            it.finish()
        }
        assertEquals("杭州市", text(main, R.id.tv_end_station))
    }

    @Test
    fun historyIsKeptNewestFirstFillsTheFormAndClears() {
        // The repeated 上海-南京 route is kept once and moved to the front, so the list is newest
        // first without duplicates.
        HistoryRepository.addHistory("上海", "南京")
        HistoryRepository.addHistory("北京", "上海")
        HistoryRepository.addHistory("上海", "南京")
        val main = trainTab()
        val history = main.findViewById<RecyclerView>(R.id.rv_search_history)
        assertEquals(listOf("上海-南京", "北京-上海"), App.texts(history))

        // Tapping a history row fills both station fields from its route.
        App.click(history.getChildAt(1))
        assertEquals("北京" to "上海", text(main, R.id.tv_start_station) to text(main, R.id.tv_end_station))
        // Clearing empties both the visible list and the stored history.
        App.click(main, R.id.tv_clear_history)
        assertEquals(emptyList<String>(), App.texts(history))
        assertEquals(emptyList<SearchHistory>(), HistoryRepository.getHistory())
    }

    @Test
    fun bannersOpenTheirPicturesAndTheIcpLinkItsRecordPage() {
        val main = trainTab()
        // Each banner opens a details screen; createdFromResId shows which mipmap its image view
        // was given.
        for ((banner, picture) in listOf(R.id.rl_home_one to R.mipmap.bg_zx_one, R.id.rl_home_two to R.mipmap.bg_zx_two)) {
            App.click(main, banner)
            val details = App.next(ZxDetailsActivity::class.java)
            val image = details.findViewById<ImageView>(R.id.iv_zx_pic).drawable
            assertEquals(picture, shadowOf(image).createdFromResId)
        }
        // The record link opens the in-app web page with a fixed title and the record-query URL.
        App.click(main, R.id.tv_home_bah)
        val web = App.next(WebAgreementActivity::class.java)
        assertEquals("ICP/IP地址/域名信息备案管理系统", text(web, R.id.tv_web_agreement_title))
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", shadowOf(web.findViewById<android.webkit.WebView>(R.id.wb_agreement_web)).lastLoadedUrl)
    }
}
