/*
 * Binds each SeatItem to a row, showing its texts as given. The colour of the remaining count
 * comes from isAvailable alone, not from the remaining text.
 */
package com.braroren.aasef.zxdetails

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hzjl.train.tyzkhcp.R
import com.weather.app.zxdetails.model.SeatItem

/** One row a seat: name, price and the tickets left, green while tickets are available. */
class SeatDetailAdapter : BaseQuickAdapter<SeatItem, BaseViewHolder>(R.layout.item_seat) {

    override fun convert(holder: BaseViewHolder, item: SeatItem) {
        holder.setText(R.id.tv_seat_name, item.name)
        // The price string is shown after a yuan sign, unformatted.
        holder.setText(R.id.tv_seat_price, "¥${item.price}")
        holder.setText(R.id.tv_seat_remaining, item.remaining)
        holder.setTextColor(R.id.tv_seat_remaining, Color.parseColor(if (item.isAvailable) "#00AB7C" else "#7F7F7F"))
    }

    /**
     * Replaces all rows with list through setList.
     */
    fun ድድድመድድ(list: MutableList<SeatItem>) = setList(list)
}
