/*
 * Holds the weather API's answer in mutable fields. WeatherInfo groups air quality, daily and
 * hourly forecasts, living indexes, current conditions and alerts. Every field is nullable or has
 * a default, so an absent part of the answer stays null, 0 or empty rather than failing.
 */
package com.weather.app.main.bean

/** The weather API's answer for one area; only the "moji" provider's data is shown. */
class WeatherResponse {
    var weatherProvider: String? = null
    var mojiData: WeatherInfo? = null
}

class WeatherInfo {
    var aqi: Aqi? = null
    var forecast: List<ForecastDay>? = null
    /** Living indexes, grouped by day. */
    var liveIndex: Map<String, List<LiveIndex>>? = null
    var aqiForecast: List<AqiForecast>? = null
    var condition: Condition? = null
    var alert: List<Alert>? = null
    var hourly: List<Hourly>? = null
}

class Aqi {
    /**
     * Unlike AqiForecast.value, the current value is kept as a string.
     */
    var value: String? = null
}

class AqiForecast {
    var value: Int = 0
}

class ForecastDay {
    var predictDate: String = ""
    /**
     * Temperatures are strings. ForecastDialog parses tempDay with toInt, so a value that is not a
     * whole number throws there.
     */
    var tempDay: String? = null
    var tempNight: String? = null
    var conditionIdDay: String? = null
    var conditionIdNight: String? = null
    var conditionDay: String? = null
    var conditionNight: String? = null
    var windLevelDay: String? = null
    var windDirDay: String? = null
}

class LiveIndex {
    var code: Int = 0
    var name: String? = null
    var status: String? = null
    var desc: String? = null
}

class Condition {
    var sunRise: String? = null
    var sunSet: String? = null
    var temp: String? = null
    var condition: String? = null
    var windLevel: String? = null
    var windDir: String? = null
    var updatetime: String? = null
    var tips: String? = null
}

class Alert {
    var content: String? = null
}

class Hourly {
    var updatetime: String? = null
    var hour: String? = null
    var temp: String? = null
    var condition: String? = null
    var windlevel: String? = null
    var windDir: String? = null
    var iconDay: String? = null
    var iconNight: String? = null
    var humidity: String? = null
}
