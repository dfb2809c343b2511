package com.weather.app.main.bean

/** One day of the 15-day list and trend view. */
class ForecastItem {
    /**
     * The trend view shows time from its sixth character on, so a non-null time must have at least
     * five characters.
     */
    var time: String? = null
    var weekDay: String? = null
    var weatherTextDay: String? = null
    var weatherTextNight: String? = null
    var windLevel: String? = null
    var windDirection: String? = null
    /**
     * Whole degrees. The trend view scales both lines between the lowest and highest values in the
     * list.
     */
    var tempDay: Int = 0
    var tempNight: Int = 0
    var iconDay: Int = 0
    var iconNight: Int = 0
    var type: Int = 0
}

/** One hour of the 24-hour forecast. */
class HourlyItem {
    var time: String? = null
    var weather: String? = null
    var windLevel: String? = null
    var windDirection: String? = null
    var humidity: String? = null
    /**
     * Unlike the daily temperatures, this is a Double.
     */
    var tem: Double = 0.0
    var weatherIcon: Int = 0
    var type: Int = 0
}

class LivingIndexItem(val name: String?, val status: String?, val icon: Int, val desc: String?)

/** The page's current weather, kept for the city card. */
class CurrentWeather {
    var tem: String? = null
    var temRange: String? = null
    var windStr: String? = null
    var weatherStr: String? = null
    var airStr: String? = null
    var airValue: String? = null
    var iconId: Int = 0
}
