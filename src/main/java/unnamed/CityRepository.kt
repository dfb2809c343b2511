package unnamed

import com.weather.app.zxdetails.model.WeatherCity

/**
 * The station cities of the train search, taken from CityManager's city data.
 */
object CityRepository {
    /** Every city of the province data, in pinyin order, for the A-Z list. */
    fun getAllCitiesSorted(): MutableList<WeatherCity> = CityManager.getAllCitiesSorted().mapTo(mutableListOf(), ::toStation)

    /**
     * Results keep CityManager's order, each converted to a station city.
     */
    fun searchCities(name: String): List<WeatherCity> = CityManager.searchCities(name).map(::toStation)

    /** The hot cities grid. */
    fun getHotCities(): List<WeatherCity> = CityManager.getHotCities().map(::toStation)

    /**
     * A missing name or code becomes an empty string; province, district and pinyin are copied
     * over unchanged.
     */
    private fun toStation(city: com.weather.app.core.bean.WeatherCity) =
        WeatherCity(city.city ?: "", city.code ?: "").apply {
            province = city.province
            district = city.district
            pinyin = city.pinyin
        }
}
