/*
 * Builds SeatInfo and TrainTicketBean values for the seat tests. Every train shares the same
 * number, times, stations and duration, and differs only in type and the seat classes passed in.
 * Classes left out default to none, except yz, gr and srrb, which default to null.
 */
package com.braroren.aasef.zxdetails

import com.weather.app.zxdetails.model.SeatInfo
import com.weather.app.zxdetails.model.BerthPrices
import com.weather.app.zxdetails.model.TrainTicketBean

/** Trains built for the tests: a seat class the train lacks is "--" / "--". */
object Trains {
    val none = SeatInfo("--", "--")

    fun seat(price: String, num: String, berths: BerthPrices? = null) = SeatInfo(price, num, berths)

    fun train(
        type: String, swz: SeatInfo = none, zy: SeatInfo = none, ze: SeatInfo = none, rw: SeatInfo = none,
        yw: SeatInfo = none, wz: SeatInfo = none, yz: SeatInfo? = null, gr: SeatInfo? = null, srrb: SeatInfo? = null
    ) = TrainTicketBean("K1", type, "08:00", "12:00", "甲站", "乙站", "4小时0分", swz, zy, ze, rw, yw, wz, yz, gr, srrb)
}
