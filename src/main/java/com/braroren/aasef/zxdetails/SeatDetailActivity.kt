/*
 * Shows the fare and remaining-ticket details of one train, opened through the companion's start,
 * which packs the train bean and two station names into Intent extras. initView reads those extras
 * back, fills the header views, attaches an adapter to the RecyclerView and then builds the seat
 * list. loadSeatData picks the seat classes and their order from the train's type string and turns
 * each SeatInfo into SeatItem rows through addSeatIfAvailable or addSeatWithSize. Those two share
 * getTicketCountText and isTicketAvailable, which read the same num string, so a row's label and
 * its availability flag always agree.
 */
package com.braroren.aasef.zxdetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.ui.base.BaseActivity
import com.weather.app.zxdetails.model.SeatInfo
import com.weather.app.zxdetails.model.SeatItem
import com.weather.app.zxdetails.model.TrainTicketBean
import com.hzjl.train.tyzkhcp.R
import unnamed.StatusBarHelper

class SeatDetailActivity : BaseActivity() {

    private lateinit var seatDetailAdapter: SeatDetailAdapter
    /**
     * Set once from the Intent in initView; setupViews and loadSeatData both return early when it
     * is null, so a missing extra leaves the header text and the seat list unfilled.
     */
    private var trainData: TrainTicketBean? = null

    override val layoutId: Int get() = R.layout.activity_seat_detail


    override fun initView(savedInstanceState: Bundle?) {

        StatusBarHelper.applyTo(findViewById<LinearLayout>(R.id.rl_seat_detail_top))

        // The key matches the one written by start, so the bean must be Parcelable; missing
        // station extras fall back to empty strings rather than null.
        trainData = intent.getParcelableExtra(EXTRA_TRAIN_DATA)
        val startStation = intent.getStringExtra(EXTRA_START_STATION) ?: ""
        val endStation = intent.getStringExtra(EXTRA_END_STATION) ?: ""

        // setupSeatList must run before loadSeatData, because loadSeatData uses the lateinit
        // adapter and would throw UninitializedPropertyAccessException if it were not yet
        // assigned.
        setupViews(startStation, endStation)
        setupSeatList()
        loadSeatData()
    }


    override fun initData() {}


    private fun setupViews(startStation: String, endStation: String) {
        findViewById<ImageView>(R.id.iv_seat_detail_back).setOnClickListener {
            handleBackClick(it)
        }

        // The back listener is attached before this early return, so the screen can still be
        // closed when no train data arrived.
        val train = trainData ?: return
        findViewById<TextView>(R.id.tv_train_no).text = train.trainno
        findViewById<TextView>(R.id.tv_departure_time).text = train.departuretime
        findViewById<TextView>(R.id.tv_arrival_time).text = train.arrivaltime
        findViewById<TextView>(R.id.tv_departure_station).text = train.departstation
        findViewById<TextView>(R.id.tv_arrival_station).text = train.terminalstation
        findViewById<TextView>(R.id.tv_duration).text = train.costtime
        findViewById<TextView>(R.id.tv_seat_start).text = startStation
        findViewById<TextView>(R.id.tv_seat_end).text = endStation
    }


    private fun handleBackClick(v: View) {
        finish()
    }


    private fun setupSeatList() {
        seatDetailAdapter = SeatDetailAdapter()
        findViewById<RecyclerView>(R.id.rv_seat_list).apply {
            layoutManager = LinearLayoutManager(this@SeatDetailActivity)
            adapter = seatDetailAdapter
        }
    }


    // Builds the seat list in an order that depends on the train type.
    private fun loadSeatData() {
        val train = trainData ?: return
        val seatList = mutableListOf<SeatItem>()

        // The type string is compared exactly; any value not listed falls to else, which uses the
        // same order as "高铁". Only "其他" goes through addSeatWithSize and lists classes in reverse,
        // from "无座" up to "高级软卧".
        when (train.type) {
            "高铁" -> {
                addSeatIfAvailable(seatList, "商务座", "swz", train.swz)
                addSeatIfAvailable(seatList, "一等座", "zy", train.zy)
                addSeatIfAvailable(seatList, "二等座", "ze", train.ze)
                // gr, srrb and yz are nullable on the bean, unlike the other classes, so let skips
                // the class entirely when the field is null.
                train.gr?.let { addSeatIfAvailable(seatList, "高级软卧", "gr", it) }
                train.srrb?.let { addSeatIfAvailable(seatList, "软座", "srrb", it) }
                addSeatIfAvailable(seatList, "软卧", "rw", train.rw)
                addSeatIfAvailable(seatList, "硬卧", "yw", train.yw)
                train.yz?.let { addSeatIfAvailable(seatList, "硬座", "yz", it) }
                addSeatIfAvailable(seatList, "无座", "wz", train.wz)
            }
            "动车" -> {
                addSeatIfAvailable(seatList, "二等座", "ze", train.ze)
                addSeatIfAvailable(seatList, "软卧", "rw", train.rw)
                addSeatIfAvailable(seatList, "硬卧", "yw", train.yw)
                train.yz?.let { addSeatIfAvailable(seatList, "硬座", "yz", it) }
                addSeatIfAvailable(seatList, "无座", "wz", train.wz)
            }
            "直达", "特快" -> {
                addSeatIfAvailable(seatList, "软卧", "rw", train.rw)
                addSeatIfAvailable(seatList, "硬卧", "yw", train.yw)
                train.yz?.let { addSeatIfAvailable(seatList, "硬座", "yz", it) }
                addSeatIfAvailable(seatList, "无座", "wz", train.wz)
            }
            "其他" -> {
                addSeatWithSize(seatList, "无座", "wz", train.wz)
                train.yz?.let { addSeatWithSize(seatList, "硬座", "yz", it) }
                addSeatWithSize(seatList, "硬卧", "yw", train.yw)
                addSeatWithSize(seatList, "软卧", "rw", train.rw)
                train.srrb?.let { addSeatWithSize(seatList, "软座", "srrb", it) }
                addSeatWithSize(seatList, "二等座", "ze", train.ze)
                addSeatWithSize(seatList, "一等座", "zy", train.zy)
                addSeatWithSize(seatList, "商务座", "swz", train.swz)
                train.gr?.let { addSeatWithSize(seatList, "高级软卧", "gr", it) }
            }
            else -> {
                addSeatIfAvailable(seatList, "商务座", "swz", train.swz)
                addSeatIfAvailable(seatList, "一等座", "zy", train.zy)
                addSeatIfAvailable(seatList, "二等座", "ze", train.ze)
                train.gr?.let { addSeatIfAvailable(seatList, "高级软卧", "gr", it) }
                train.srrb?.let { addSeatIfAvailable(seatList, "软座", "srrb", it) }
                addSeatIfAvailable(seatList, "软卧", "rw", train.rw)
                addSeatIfAvailable(seatList, "硬卧", "yw", train.yw)
                train.yz?.let { addSeatIfAvailable(seatList, "硬座", "yz", it) }
                addSeatIfAvailable(seatList, "无座", "wz", train.wz)
            }
        }

        // The finished list is passed to the adapter in one call, after every branch has appended
        // its rows.
        seatDetailAdapter.ድድድመድድ(seatList)
    }


    private fun addSeatIfAvailable(
        list: MutableList<SeatItem>,
        name: String,
        type: String,
        seatInfo: SeatInfo
    ) {
        // A row is dropped only when both price and num are "--"; for example price "--" with num
        // "有" still produces a row showing "有票".
        if (seatInfo.price != "--" || seatInfo.num != "--") {
            list.add(
                SeatItem(
                    name = name,
                    type = type,
                    price = seatInfo.price,
                    remaining = getTicketCountText(seatInfo.num),
                    isAvailable = isTicketAvailable(seatInfo.num)
                )
            )
        }
    }

    // Adds one entry per berth (upper/middle/lower) when berth prices are known,
    // otherwise a single entry with the seat's own price.
    private fun addSeatWithSize(
        list: MutableList<SeatItem>,
        name: String,
        type: String,
        seatInfo: SeatInfo
    ) {
        // Unlike addSeatIfAvailable, a class with num "无" is left out here even if its price is
        // known, so sold-out classes do not appear for "其他" trains.
        if (seatInfo.num == "--" || seatInfo.num == "无") return
        val size = seatInfo.size
        if (size == null) {
            list.add(
                SeatItem(
                    name = name,
                    type = type,
                    price = seatInfo.price,
                    remaining = getTicketCountText(seatInfo.num),
                    isAvailable = isTicketAvailable(seatInfo.num)
                )
            )
            return
        }
        // A berth counts as priced only when its price is non-null and not "--"; if none of the
        // three qualifies, the class falls back to one row with its overall price.
        val hasSize = (size.sp_price != null && size.sp_price != "--") ||
                (size.zp_price != null && size.zp_price != "--") ||
                (size.xp_price != null && size.xp_price != "--")
        if (!hasSize) {
            list.add(
                SeatItem(
                    name = name,
                    type = type,
                    price = seatInfo.price,
                    remaining = getTicketCountText(seatInfo.num),
                    isAvailable = isTicketAvailable(seatInfo.num)
                )
            )
            return
        }
        // Example: name "硬卧", type "yw", sp_price "--", zp_price null, xp_price "120" gives a
        // single row "硬卧下铺" with type "yw_下铺" and price "120". Every berth row reuses the
        // class-level num, so all berths show the same count.
        val zones = listOf("上铺" to size.sp_price, "中铺" to size.zp_price, "下铺" to size.xp_price)
        zones.forEach { (zoneName, zonePrice) ->
            if (zonePrice != null && zonePrice != "--") {
                list.add(
                    SeatItem(
                        name = "$name$zoneName",
                        type = "${type}_$zoneName",
                        price = zonePrice,
                        remaining = getTicketCountText(seatInfo.num),
                        isAvailable = isTicketAvailable(seatInfo.num)
                    )
                )
            }
        }
    }


    /**
     * Maps "有" to "有票", "无" to "已售罄" and "--" to "无席位"; an integer string such as "12" becomes
     * "12张", and any other text is shown as "已售罄".
     */
    private fun getTicketCountText(num: String): String {
        return when {
            num == "有" -> "有票"
            num == "无" -> "已售罄"
            num == "--" -> "无席位"
            else -> num.toIntOrNull()?.let { "${num}张" } ?: "已售罄"
        }
    }


    private fun isTicketAvailable(num: String): Boolean {
        // True for "有" or any string that parses as an Int; "无", "--" and unparsable text give
        // false, matching the sold-out labels from getTicketCountText.
        return num == "有" || (num != "无" && num != "--" && num.toIntOrNull() != null)
    }

    companion object {
        /**
         * These keys are shared by start, which writes the extras, and initView, which reads them,
         * so both sides must use the same constants.
         */
        const val EXTRA_TRAIN_DATA = "extra_train_data"
        const val EXTRA_START_STATION = "extra_start_station"
        const val EXTRA_END_STATION = "extra_end_station"

        /**
         * Builds an explicit Intent for this activity; the context is only used to resolve the
         * class and launch it.
         */
        fun start(context: Context, trainData: TrainTicketBean, startStation: String, endStation: String) {
            val intent = Intent(context, SeatDetailActivity::class.java).apply {
                putExtra(EXTRA_TRAIN_DATA, trainData)
                putExtra(EXTRA_START_STATION, startStation)
                putExtra(EXTRA_END_STATION, endStation)
            }
            context.startActivity(intent)
        }
    }
}
