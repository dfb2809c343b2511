/*
 * Holds one city's location and weather fields as mutable properties, showing the city name for
 * display and the pinyin field as its index key.
 */
package com.weather.app.zxdetails.model

import com.indexbar.widget.IndexableItem
import java.io.Serializable

/**
 * The constructor arguments only seed city and code; every other field starts at its default until
 * set.
 */
class WeatherCity(city: String, code: String) :
    IndexableItem, Serializable {

    var province: String? = ""
    var city: String? = city
    var district: String = ""
    var code: String? = code
    var weatherRange: String? = ""
    var tem: String? = ""
    var weatherStatus: String? = ""
    var airQuality: Int = 0
    var isCurrentShow: Boolean = false
    var iconId = 0
    var pinyin: String = ""
    var cityId: Int = 0
    var isDefault: Boolean = false
    var address: String? = null
    var type: Int = 0
    var isLocation: Boolean = false

    // A missing city is shown as "null" instead of failing
    override fun getDisplayInfo(): String {
        return city.toString()
    }

    override fun getItemForIndex(): String {
        // Stays empty unless pinyin is assigned, since the constructor does not fill it.
        return pinyin
    }
}
