package com.braroren.aasef.cccer.rtgfd.xsdew

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hzjl.train.tyzkhcp.R
import com.weather.app.core.bean.WeatherCity

/** The A-Z city list; the first city of each letter shows the letter above it. */
class CityAdapter : BaseQuickAdapter<WeatherCity, BaseViewHolder>(R.layout.item_choose_city) {

    fun setCities(cities: List<WeatherCity>) = setList(cities)

    /** The index in the data of the first city under letter, or -1. */
    fun getPositionForLetter(letter: String?): Int =
        if (letter.isNullOrEmpty()) -1 else data.indexOfFirst { it.itemForIndex.startsWith(letter) }

    override fun convert(holder: BaseViewHolder, item: WeatherCity) {
        val letter = item.itemForIndex.take(1)
        holder.setText(R.id.tv_letter, letter)
        // Shows the letter only on the first row whose key starts with it. A city with an empty
        // index key gets -1 from the lookup and never shows a letter.
        holder.setGone(R.id.tv_letter, getPositionForLetter(letter) != data.indexOf(item))
        holder.setText(R.id.tv_city, item.displayInfo)
    }
}
