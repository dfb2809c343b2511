package com.braroren.aasef.zxdetails

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hzjl.train.tyzkhcp.R
import com.weather.app.zxdetails.model.WeatherCity

/** The A-Z station list; the first city of each letter shows the letter above it. */
class CityListAdapter(cities: MutableList<WeatherCity>) :
    BaseQuickAdapter<WeatherCity, BaseViewHolder>(R.layout.item_choose_city, cities) {

    private val letterPositions = mutableMapOf<String, Int>()

    /** Indexes the first position of each letter; call it after the list is set. */
    fun initAdapter() {
        letterPositions.clear()
        // putIfAbsent keeps the first index of each letter, so later cities with the same letter
        // don't overwrite it.
        data.forEachIndexed { index, city -> letterPositions.putIfAbsent(city.getItemForIndex().take(1), index) }
    }

    /** The index in the data of the first city under letter, or -1. */
    fun getPositionForLetter(letter: String?): Int = letterPositions[letter] ?: -1

    override fun convert(holder: BaseViewHolder, item: WeatherCity) {
        val letter = item.getItemForIndex().take(1)
        holder.setText(R.id.tv_letter, letter)
        // Relies on letterPositions: until initAdapter has run for the current data, no row shows
        // its letter.
        holder.setGone(R.id.tv_letter, letterPositions[letter] != data.indexOf(item))
        holder.setText(R.id.tv_city, item.getDisplayInfo())
    }
}
