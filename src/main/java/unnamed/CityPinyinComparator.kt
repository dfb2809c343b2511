/*
 * Orders cities by comparing their pinyin strings lexicographically.
 */
package unnamed

import com.weather.app.core.bean.WeatherCity

class CityPinyinComparator : Comparator<WeatherCity> {
    override fun compare(o1: WeatherCity, o2: WeatherCity): Int = o1.pinyin.compareTo(o2.pinyin)
}
