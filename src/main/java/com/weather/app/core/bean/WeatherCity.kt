/*
 * Holds one city's location and weather details as a mutable, serializable record, showing its
 * city name for display and its pinyin for indexing.
 */
package com.weather.app.core.bean

import com.weather.app.core.index.DisplayableItem
import java.io.Serializable

class WeatherCity(city: String, code: String) : DisplayableItem, Serializable {
    //省份
    var province: String? = ""

    var city: String? = ""

    var code: String? = ""

    var district: String = ""
    var isDefault: Boolean = false
    var type: Int = 0

    //编码
    var cityId: Int = 0
    var airQuality: Int = 0
    var iconId: Int = 0
    var isLocation: Boolean = false
    var isCurrentShow: Boolean = false

    //具体地址
    var address: String? = null

    var weatherRange: String? = ""
    var tem: String? = ""
    var weatherStatus: String? = ""
    var airStr: String? = ""

    //拼音
    var pinyin: String = ""

    /**
     * Copies the constructor arguments over the empty-string defaults.
     */
    init {
        this.city = city
        this.code = code
    }

    /**
     * If city was later set to null, this yields the text "null".
     */
    override val displayInfo: String
        get() = city.toString()


    override val itemForIndex: String
        get() = pinyin
}
