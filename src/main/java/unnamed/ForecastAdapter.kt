/*
 * Binds one day's forecast into an item_forecast row: the weekday, a short date, the day icon and
 * text, the temperature range and the wind.
 */
package unnamed

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hzjl.train.tyzkhcp.R
import com.weather.app.main.bean.ForecastItem

/** One row a day of the 15-day forecast list. */
class ForecastAdapter : BaseQuickAdapter<ForecastItem, BaseViewHolder>(R.layout.item_forecast) {
    override fun convert(holder: BaseViewHolder, item: ForecastItem) {
        holder.setText(R.id.tv_week, item.weekDay)
        // substring(5) drops the first five characters, so a yyyy-MM-dd time shows as MM-dd.
        holder.setText(R.id.tv_date, item.time?.substring(5))
        holder.setImageResource(R.id.iv_weather, WeatherUtils.getMojiWeatherIcon(item.iconDay))
        holder.setText(R.id.tv_weather, item.weatherTextDay)
        // The night temperature is shown first, then the day temperature.
        holder.setText(R.id.tv_temp, "${item.tempNight}°/${item.tempDay}°")
        // A missing direction or level becomes empty text, but the 级 suffix is always shown.
        holder.setText(R.id.tv_wind, "${item.windDirection ?: ""}${item.windLevel ?: ""}级")
    }
}
