/*
 * Binds each city's name into R.id.textView of whichever row layout the caller passes in.
 */
package unnamed

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hzjl.train.tyzkhcp.R
import com.weather.app.zxdetails.model.WeatherCity

class HotCityAdapter(layoutId: Int) : BaseQuickAdapter<WeatherCity, BaseViewHolder>(layoutId) {
    override fun convert(holder: BaseViewHolder, item: WeatherCity) {
        holder.setText(R.id.textView, item.city)
    }
}
