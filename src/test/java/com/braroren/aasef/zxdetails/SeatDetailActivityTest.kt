/*
 * Checks the seat list SeatDetailActivity shows for one train. Each test builds a TrainTicketBean
 * with Trains, starts the screen through its start method, and lets App open the activity that
 * start asked for. The list's shown texts are grouped in threes, one group per row, so the
 * expected rows fix both the row order and each row's name, price and count text.
 */
package com.braroren.aasef.zxdetails

import com.braroren.aasef.zxdetails.Trains.seat
import com.braroren.aasef.zxdetails.Trains.train
import com.hzjl.train.tyzkhcp.R
import com.weather.app.zxdetails.model.BerthPrices
import com.weather.app.zxdetails.model.TrainTicketBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.App

@RunWith(RobolectricTestRunner::class)
class SeatDetailActivityTest {
    @After
    fun tearDown() = App.reset()

    /** Name, price and tickets left of each seat the screen lists for the train. */
    private fun seats(train: TrainTicketBean): List<List<String>> {
        SeatDetailActivity.start(RuntimeEnvironment.getApplication(), train, "甲", "乙")
        val screen = App.next(SeatDetailActivity::class.java)
        // chunked(3) only lines up if every row shows exactly three non-empty texts; a row with
        // more or fewer would shift every later group.
        return App.texts(screen.findViewById(R.id.rv_seat_list)).chunked(3)
    }

    @Test
    fun highSpeedSeatsRunFromBusinessClassDownAndKeepSoldOutOnes() {
        assertEquals(
            listOf(listOf("商务座", "¥1000", "无席位"), listOf("一等座", "¥500", "已售罄"), listOf("二等座", "¥300", "12张")),
            seats(train("高铁", swz = seat("1000", "--"), zy = seat("500", "无"), ze = seat("300", "12")))
        )
    }

    @Test
    fun otherTrainsRunFromTheCheapestUpAndSplitBerths() {
        assertEquals(
            listOf(listOf("硬座", "¥50", "有票"), listOf("硬卧上铺", "¥190", "5张"), listOf("硬卧下铺", "¥210", "5张")),
            seats(train("其他", wz = seat("50", "无"), yz = seat("50", "有"), yw = seat("200", "5", BerthPrices("190", "--", "210")), rw = seat("300", "--")))
        )
    }
}
