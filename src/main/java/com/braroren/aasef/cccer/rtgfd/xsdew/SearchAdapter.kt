/*
 * Binds each search result row as the highlighted join of province, city and district, using the
 * keyword last passed to filter.
 */
package com.braroren.aasef.cccer.rtgfd.xsdew

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hzjl.train.tyzkhcp.R
import com.weather.app.core.bean.WeatherCity

/** Search results: province, city and district, with the searched text in the accent colour. */
class SearchAdapter(layoutId: Int) : BaseQuickAdapter<WeatherCity, BaseViewHolder>(layoutId) {

    private var keyword = ""

    /**
     * Only stores the keyword. Rows already bound keep their old colouring until they are bound
     * again, for example after setAddressList.
     */
    fun filter(keyword: String) {
        this.keyword = keyword
    }

    fun setAddressList(list: MutableList<WeatherCity>) = setList(list)

    override fun convert(holder: BaseViewHolder, item: WeatherCity) {
        holder.setText(R.id.tv_address, highlight(listOf(item.province, item.city, item.district), keyword))
    }
}

/** Joins the non-empty names and colours the first occurrence of keyword. */
fun highlight(names: List<String?>, keyword: String): CharSequence {
    val text = SpannableString(names.filterNot { it.isNullOrEmpty() }.joinToString(" "))
    // An empty keyword is skipped, since indexOf would find it at 0. The match is case-sensitive.
    // With names ab, null and cd and keyword cd, the text is "ab cd" and characters 3 to 5 are
    // coloured.
    val start = if (keyword.isEmpty()) -1 else text.indexOf(keyword)
    if (start >= 0) {
        text.setSpan(ForegroundColorSpan(Color.parseColor("#FF6F37")), start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return text
}
