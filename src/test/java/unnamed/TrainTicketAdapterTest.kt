/*
 * Renders TrainTicketAdapter rows for trains built with Trains.train and Trains.seat, then checks
 * two texts of each row: the lowest price and the seat-availability line. rows places the adapter
 * in a RecyclerView on a bare activity and reads every laid-out row through App.texts. Because
 * only laid-out rows count as children, the tall h1200dp screen gives every train a row.
 */
package unnamed

import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.braroren.aasef.zxdetails.Trains.seat
import com.braroren.aasef.zxdetails.Trains.train
import com.weather.app.zxdetails.model.BerthPrices
import com.weather.app.zxdetails.model.TrainTicketBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.App

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class TrainTicketAdapterTest {
    @After
    fun tearDown() = App.reset()

    /** The price and the seat line of each train's row. */
    private fun rows(vararg trains: TrainTicketBean): List<Pair<String, String>> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = TrainTicketAdapter().apply { setList(trains.toList()) }
        }
        activity.setContentView(list)
        App.idle()
        // In each row's text list, index 4 is the price and the last entry is the seat line.
        return (0 until list.childCount).map { App.texts(list.getChildAt(it)).let { row -> row[4] to row.last() } }
    }

    /**
     * Only the classes of the train's type count: the 特快's swz at 10 is passed over for 50, and
     * the 高铁's unreadable x is skipped. A berth priced -- is skipped, so the 其他 train shows its yz
     * at 180 below the 190 berth, and a train with no prices shows ¥--.
     */
    @Test
    fun theLowestPriceIsTakenFromTheTypesSeatsAndForOtherTrainsFromBerthsWhereGiven() {
        assertEquals(
            listOf("¥100", "¥50", "¥180", "¥--"),
            rows(
                train("高铁", zy = seat("160.5", "有"), ze = seat("100", "有"), wz = seat("x", "有")),
                train("特快", swz = seat("10", "有"), rw = seat("300", "有"), yz = seat("50", "有"), wz = seat("50", "有")),
                train("其他", yw = seat("150", "5", BerthPrices("190", "--", "210")), yz = seat("180", "有")),
                train("动车")
            ).map { it.first }
        )
    }

    /**
     * A count shows as 有票 or 無票, with 3.5 and 0 both giving 无票 while a class marked 无 is left out.
     * A sleeper with berth prices splits into its berths, dropping the one priced --, and a row
     * with nothing left shows 已售罄.
     */
    @Test
    fun theSeatLineFollowsTheTypeSplitsBerthsAndHidesSoldOutClasses() {
        assertEquals(
            listOf("无座有票     硬座无票     硬卧无票     二等有票", "硬卧上铺有票     硬卧下铺有票", "已售罄"),
            rows(
                train("动车", wz = seat("50", "有"), yz = seat("50", "3.5"), yw = seat("150", "0"), rw = seat("300", "无"), ze = seat("100", "5")),
                train("其他", wz = seat("50", "无"), yw = seat("200", "2", BerthPrices("190", "--", "210"))),
                train("高铁", ze = seat("100", "无"))
            ).map { it.second }
        )
    }
}
