package unnamed

import com.weather.app.main.bean.HourlyItem

/** Holds the 24-hour forecast for a chart. */
class HourlyTrendChart {
    private var items: List<HourlyItem> = emptyList()

    fun setData(data: List<HourlyItem>) {
        // Keeps a reference to the caller's list, not a copy.
        items = data
    }
}
