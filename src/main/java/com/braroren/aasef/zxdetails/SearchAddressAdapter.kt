/*
 * Binds each station result as the joined province, city and district with the keyword coloured,
 * through highlight from SearchAdapter.kt.
 */
package com.braroren.aasef.zxdetails

import com.braroren.aasef.cccer.rtgfd.xsdew.highlight
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hzjl.train.tyzkhcp.R
import com.weather.app.zxdetails.model.WeatherCity

/** Station search results, with the searched text in the accent colour. */
class SearchAddressAdapter(layoutId: Int) : BaseQuickAdapter<WeatherCity, BaseViewHolder>(layoutId) {

    /**
     * Setting keyword does not rebind rows; rows already shown change only when bound again.
     */
    var keyword = ""

    override fun convert(holder: BaseViewHolder, item: WeatherCity) {
        holder.setText(R.id.tv_address, highlight(listOf(item.province, item.city, item.district), keyword))
    }
}
