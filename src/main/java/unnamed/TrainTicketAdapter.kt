/*
 * Binds train ticket records to list rows showing times, train number, stations, duration, lowest
 * fare and a colored line of seat availability. convert fills the plain text views, then calls
 * lowestPriceText and buildSeatText, which both switch on the bean's type string to choose which
 * seat classes to read. For the type "其他" they delegate each class to addSeatPrices and
 * addSeatDisplays, which can split a class into upper, middle and lower berths; other types read
 * each class's price or num directly. availabilityText turns a num string into 有票 or 无票 for every
 * seat entry, and the two color ints are the only shared state.
 */
package unnamed

import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.weather.app.zxdetails.model.SeatInfo
import com.weather.app.zxdetails.model.BerthPrices
import com.weather.app.zxdetails.model.TrainTicketBean
import com.hzjl.train.tyzkhcp.R

/**
 * The row layout is item_train_ticket; the base adapter calls convert for each row it binds, and
 * nothing is cached between rows.
 */
class TrainTicketAdapter :
    BaseQuickAdapter<TrainTicketBean, BaseViewHolder>(R.layout.item_train_ticket) {

    /**
     * Parsed once per adapter; gray colors seat names and the sold-out text, green colors
     * availability statuses.
     */
    val grayColor = Color.parseColor("#7F7F7F")
    val greenColor = Color.parseColor("#00AB7C")

    /**
     * Text fields are copied straight from the bean; only the price and the seat line are derived,
     * each from the same type-driven choice of seat classes.
     */
    override fun convert(holder: BaseViewHolder, item: TrainTicketBean) {
        holder.setText(R.id.tv_start_time, item.departuretime)
        holder.setText(R.id.tv_end_time, item.arrivaltime)
        holder.setText(R.id.tv_train_no, item.trainno)
        holder.setText(R.id.tv_start_station, item.departstation)
        holder.setText(R.id.tv_end_station, item.terminalstation)
        holder.setText(R.id.tv_duration, item.costtime)
        // The ¥ sign is added here rather than in lowestPriceText, so that function returns the
        // bare price text.
        holder.setText(R.id.tv_price, "¥${lowestPriceText(item)}")
        // setText takes the SpannableStringBuilder as a CharSequence, so its color spans reach the
        // view.
        holder.setText(R.id.tv_seat_info, buildSeatText(item))
    }

    // Collects every parsable seat price for the train type and returns the smallest one, or "--".
    private fun lowestPriceText(bean: TrainTicketBean): String {
        // Each pair keeps the price text as received next to its parsed value, so the minimum is
        // found numerically but shown unchanged.
        val prices = mutableListOf<Pair<String, Double>>()

        // Only the "其他" branch goes through addSeatPrices, which reads berth prices from size, and
        // seat.price for a seat class without size. The other branches read only seat.price.
        when (bean.type) {
            "其他" -> {
                // When a class has berth prices, addSeatPrices can add up to three entries for it,
                // one per priced berth, instead of its seat price.
                addSeatPrices(bean.swz, "商务座", prices)
                addSeatPrices(bean.zy, "一等座", prices)
                addSeatPrices(bean.ze, "二等座", prices)
                addSeatPrices(bean.rw, "软卧", prices)
                addSeatPrices(bean.yw, "硬卧", prices)
                // yz, gr and srrb are nullable on the bean, so they are visited only when present;
                // the other classes are read unconditionally.
                bean.yz?.let { addSeatPrices(it, "硬座", prices) }
                addSeatPrices(bean.wz, "无座", prices)
                bean.gr?.let { addSeatPrices(it, "高级软卧", prices) }
                bean.srrb?.let { addSeatPrices(it, "软座", prices) }
            }
            "动车" -> {
                if (bean.ze.price != "--") bean.ze.price.toDoubleOrNull()?.let { prices.add(bean.ze.price to it) }
                if (bean.rw.price != "--") bean.rw.price.toDoubleOrNull()?.let { prices.add(bean.rw.price to it) }
                if (bean.yw.price != "--") bean.yw.price.toDoubleOrNull()?.let { prices.add(bean.yw.price to it) }
                bean.yz?.let { seat ->
                    if (seat.price != "--") seat.price.toDoubleOrNull()?.let { prices.add(seat.price to it) }
                }
                if (bean.wz.price != "--") bean.wz.price.toDoubleOrNull()?.let { prices.add(bean.wz.price to it) }
            }
            "特快", "直达" -> {
                // Only sleeper, hard seat and standing classes count for these types, so a
                // business or first class price on such a train is not considered.
                if (bean.rw.price != "--") bean.rw.price.toDoubleOrNull()?.let { prices.add(bean.rw.price to it) }
                if (bean.yw.price != "--") bean.yw.price.toDoubleOrNull()?.let { prices.add(bean.yw.price to it) }
                bean.yz?.let { seat ->
                    if (seat.price != "--") seat.price.toDoubleOrNull()?.let { prices.add(seat.price to it) }
                }
                if (bean.wz.price != "--") bean.wz.price.toDoubleOrNull()?.let { prices.add(bean.wz.price to it) }
            }
            "高铁" -> {
                // This branch and the else branch read the same nine classes in the same order;
                // any type not named above falls to else.
                if (bean.swz.price != "--") bean.swz.price.toDoubleOrNull()?.let { prices.add(bean.swz.price to it) }
                if (bean.zy.price != "--") bean.zy.price.toDoubleOrNull()?.let { prices.add(bean.zy.price to it) }
                if (bean.ze.price != "--") bean.ze.price.toDoubleOrNull()?.let { prices.add(bean.ze.price to it) }
                bean.gr?.let { seat ->
                    if (seat.price != "--") seat.price.toDoubleOrNull()?.let { prices.add(seat.price to it) }
                }
                bean.srrb?.let { seat ->
                    if (seat.price != "--") seat.price.toDoubleOrNull()?.let { prices.add(seat.price to it) }
                }
                if (bean.rw.price != "--") bean.rw.price.toDoubleOrNull()?.let { prices.add(bean.rw.price to it) }
                if (bean.yw.price != "--") bean.yw.price.toDoubleOrNull()?.let { prices.add(bean.yw.price to it) }
                bean.yz?.let { seat ->
                    if (seat.price != "--") seat.price.toDoubleOrNull()?.let { prices.add(seat.price to it) }
                }
                if (bean.wz.price != "--") bean.wz.price.toDoubleOrNull()?.let { prices.add(bean.wz.price to it) }
            }
            else -> {
                if (bean.swz.price != "--") bean.swz.price.toDoubleOrNull()?.let { prices.add(bean.swz.price to it) }
                if (bean.zy.price != "--") bean.zy.price.toDoubleOrNull()?.let { prices.add(bean.zy.price to it) }
                if (bean.ze.price != "--") bean.ze.price.toDoubleOrNull()?.let { prices.add(bean.ze.price to it) }
                bean.gr?.let { seat ->
                    if (seat.price != "--") seat.price.toDoubleOrNull()?.let { prices.add(seat.price to it) }
                }
                bean.srrb?.let { seat ->
                    if (seat.price != "--") seat.price.toDoubleOrNull()?.let { prices.add(seat.price to it) }
                }
                if (bean.rw.price != "--") bean.rw.price.toDoubleOrNull()?.let { prices.add(bean.rw.price to it) }
                if (bean.yw.price != "--") bean.yw.price.toDoubleOrNull()?.let { prices.add(bean.yw.price to it) }
                bean.yz?.let { seat ->
                    if (seat.price != "--") seat.price.toDoubleOrNull()?.let { prices.add(seat.price to it) }
                }
                if (bean.wz.price != "--") bean.wz.price.toDoubleOrNull()?.let { prices.add(bean.wz.price to it) }
            }
        }

        // The minimum is compared as a Double and shown as its original text, so "100" stays
        // "100". When nothing parsed, the list is empty and the price reads "¥--".
        return prices.minByOrNull { it.second }?.first ?: "--"
    }

    /**
     * Builds one line of seat names with statuses; for every type the classes appear in the same
     * order, from 无座 up to 高级软卧, skipping the classes a type does not read.
     */
    private fun buildSeatText(bean: TrainTicketBean): SpannableStringBuilder {
        val result = SpannableStringBuilder()
        val entries = mutableListOf<Pair<String, String>>()

        // Only the "其他" branch can split a class into berths; the other branches add at most one
        // entry per class.
        when (bean.type) {
            "其他" -> {
                addSeatDisplays(bean.wz, "无座", entries)
                bean.yz?.let { addSeatDisplays(it, "硬座", entries) }
                addSeatDisplays(bean.yw, "硬卧", entries)
                addSeatDisplays(bean.rw, "软卧", entries)
                bean.srrb?.let { addSeatDisplays(it, "软座", entries) }
                addSeatDisplays(bean.ze, "二等", entries)
                addSeatDisplays(bean.zy, "一等", entries)
                addSeatDisplays(bean.swz, "商务", entries)
                bean.gr?.let { addSeatDisplays(it, "高级软卧", entries) }
            }
            "动车" -> {
                // A num of "--" or "无" drops the class entirely; any other value, including "0",
                // is kept and passed to availabilityText, so "0" shows as 无座 followed by 无票.
                if (bean.wz.num != "--" && bean.wz.num != "无") {
                    entries.add("无座" to availabilityText(bean.wz.num))
                }
                bean.yz?.let {
                    if (it.num != "--" && it.num != "无") {
                        entries.add("硬座" to availabilityText(it.num))
                    }
                }
                if (bean.yw.num != "--" && bean.yw.num != "无") {
                    entries.add("硬卧" to availabilityText(bean.yw.num))
                }
                if (bean.rw.num != "--" && bean.rw.num != "无") {
                    entries.add("软卧" to availabilityText(bean.rw.num))
                }
                if (bean.ze.num != "--" && bean.ze.num != "无") {
                    entries.add("二等" to availabilityText(bean.ze.num))
                }
            }
            "特快", "直达" -> {
                // These types show the same four classes that their branch in lowestPriceText
                // prices.
                if (bean.wz.num != "--" && bean.wz.num != "无") {
                    entries.add("无座" to availabilityText(bean.wz.num))
                }
                bean.yz?.let {
                    if (it.num != "--" && it.num != "无") {
                        entries.add("硬座" to availabilityText(it.num))
                    }
                }
                if (bean.yw.num != "--" && bean.yw.num != "无") {
                    entries.add("硬卧" to availabilityText(bean.yw.num))
                }
                if (bean.rw.num != "--" && bean.rw.num != "无") {
                    entries.add("软卧" to availabilityText(bean.rw.num))
                }
            }
            "高铁" -> {
                // This branch and the else branch build identical lists.
                if (bean.wz.num != "--" && bean.wz.num != "无") {
                    entries.add("无座" to availabilityText(bean.wz.num))
                }
                bean.yz?.let {
                    if (it.num != "--" && it.num != "无") {
                        entries.add("硬座" to availabilityText(it.num))
                    }
                }
                if (bean.yw.num != "--" && bean.yw.num != "无") {
                    entries.add("硬卧" to availabilityText(bean.yw.num))
                }
                if (bean.rw.num != "--" && bean.rw.num != "无") {
                    entries.add("软卧" to availabilityText(bean.rw.num))
                }
                bean.srrb?.let {
                    if (it.num != "--" && it.num != "无") {
                        entries.add("软座" to availabilityText(it.num))
                    }
                }
                if (bean.ze.num != "--" && bean.ze.num != "无") {
                    entries.add("二等" to availabilityText(bean.ze.num))
                }
                if (bean.zy.num != "--" && bean.zy.num != "无") {
                    entries.add("一等" to availabilityText(bean.zy.num))
                }
                if (bean.swz.num != "--" && bean.swz.num != "无") {
                    entries.add("商务" to availabilityText(bean.swz.num))
                }
                bean.gr?.let {
                    if (it.num != "--" && it.num != "无") {
                        entries.add("高级软卧" to availabilityText(it.num))
                    }
                }
            }
            else -> {
                if (bean.wz.num != "--" && bean.wz.num != "无") {
                    entries.add("无座" to availabilityText(bean.wz.num))
                }
                bean.yz?.let {
                    if (it.num != "--" && it.num != "无") {
                        entries.add("硬座" to availabilityText(it.num))
                    }
                }
                if (bean.yw.num != "--" && bean.yw.num != "无") {
                    entries.add("硬卧" to availabilityText(bean.yw.num))
                }
                if (bean.rw.num != "--" && bean.rw.num != "无") {
                    entries.add("软卧" to availabilityText(bean.rw.num))
                }
                bean.srrb?.let {
                    if (it.num != "--" && it.num != "无") {
                        entries.add("软座" to availabilityText(it.num))
                    }
                }
                if (bean.ze.num != "--" && bean.ze.num != "无") {
                    entries.add("二等" to availabilityText(bean.ze.num))
                }
                if (bean.zy.num != "--" && bean.zy.num != "无") {
                    entries.add("一等" to availabilityText(bean.zy.num))
                }
                if (bean.swz.num != "--" && bean.swz.num != "无") {
                    entries.add("商务" to availabilityText(bean.swz.num))
                }
                bean.gr?.let {
                    if (it.num != "--" && it.num != "无") {
                        entries.add("高级软卧" to availabilityText(it.num))
                    }
                }
            }
        }

        // The list is empty when every class read was absent, "--" or "无"; the row then shows only
        // 已售罄 in gray.
        if (entries.isEmpty()) {
            result.append(SpannableString("已售罄").apply {
                setSpan(ForegroundColorSpan(grayColor), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            })
            return result
        }

        // Example: entries (二等, 有票) and (一等, 无票) give "二等有票     一等无票", with five spaces between
        // entries and none before the first; names are gray and statuses green.
        entries.forEachIndexed { index, (name, status) ->
            if (index > 0) result.append("     ")
            result.append(SpannableString(name).apply {
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps a color from spreading onto text appended right
                // after it, so each name and status keeps its own color.
                setSpan(ForegroundColorSpan(grayColor), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            })
            result.append(SpannableString(status).apply {
                setSpan(ForegroundColorSpan(greenColor), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            })
        }
        return result
    }

    // "有" or a numeric count means tickets are available.
    private fun availabilityText(num: String): String {
        // && binds tighter than ||, so this reads as "有", or else not "无" and a count above 0. For
        // example "有" and "12" give 有票, while "0", "无", "--", "3.5" and any other word give 无票.
        return if (num == "有" || num != "无" && (num.toIntOrNull() ?: 0) > 0) "有票" else "无票"
    }

    // Adds the parsable upper/middle/lower berth prices of a seat class, or its seat price.
    private fun addSeatPrices(seat: SeatInfo, label: String, prices: MutableList<Pair<String, Double>>) {
        // With no size, the seat class adds its own price if that parses.
        val size: BerthPrices? = seat.size
        // forEach yields Unit whenever size is present, so the elvis branch runs only for a null
        // size; a size whose three berth prices are all null or "--" adds nothing, not even the
        // seat price.
        size?.let {
            listOf(
                "上铺" to it.sp_price,
                "中铺" to it.zp_price,
                "下铺" to it.xp_price
            ).forEach { (_, value) ->
                if (value != null && value != "--") {
                    // A berth price that fails to parse skips only that berth, since
                    // return@forEach leaves the lambda and not addSeatPrices.
                    val price = value.toDoubleOrNull() ?: return@forEach
                    prices.add(value to price)
                }
            }
        } ?: seat.price.toDoubleOrNull()?.let { prices.add(seat.price to it) }
    }

    // Adds one entry per priced berth, or a single entry for the seat class when no berth has a price.
    private fun addSeatDisplays(seat: SeatInfo, label: String, entries: MutableList<Pair<String, String>>) {
        // Availability comes from the class's num, shared by all its berths, so "--" or "无"
        // suppresses the class and every berth at once.
        val num = seat.num
        if (num == "--" || num == "无") return

        val size: BerthPrices? = seat.size
        // && binds tighter than ||, so this is true when at least one berth price is neither null
        // nor "--".
        val hasPrices = size != null && (
            size.sp_price != null && size.sp_price != "--" ||
                size.zp_price != null && size.zp_price != "--" ||
                size.xp_price != null && size.xp_price != "--"
            )

        // size != null is repeated so the compiler can smart-cast size inside the block;
        // hasPrices, being a separate val, does not carry that fact.
        if (hasPrices && size != null) {
            listOf(
                "上铺" to size.sp_price,
                "中铺" to size.zp_price,
                "下铺" to size.xp_price
            ).forEach { (berth, price) ->
                if (price != null && price != "--") {
                    // Example: label 硬卧 with num "5", sp_price "100", zp_price "--" and xp_price
                    // "120" adds 硬卧上铺 and 硬卧下铺, both 有票.
                    entries.add("$label$berth" to availabilityText(num))
                }
            }
        } else {
            // With no size, or no berth price that is neither null nor "--", the class shows once
            // under its plain label.
            entries.add(label to availabilityText(num))
        }
    }
}
