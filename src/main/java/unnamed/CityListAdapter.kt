package unnamed

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hzjl.train.tyzkhcp.R
import com.weather.app.core.bean.WeatherCity

/** The saved cities of the city drawer, with the weather last shown for each. */
class CityListAdapter : BaseQuickAdapter<WeatherCity, BaseViewHolder>(R.layout.item_city_menu) {

    init {
        // Taps on ll_content are reported through the child-click listener.
        addChildClickViewIds(R.id.ll_content)
    }

    override fun convert(holder: BaseViewHolder, item: WeatherCity) {
        // An empty district falls back to the city name.
        holder.setText(R.id.tv_city_name, item.district.ifEmpty { item.city })
        // trim drops the leftover space when either part is missing.
        holder.setText(R.id.tv_city_weather, "${item.weatherStatus ?: ""} ${item.weatherRange ?: ""}".trim())
        holder.setGone(R.id.iv_location, !item.isLocation)
    }

    /** The drawer has no edit mode, so taps always select. */
    fun isEditMode(): Boolean = false
}
