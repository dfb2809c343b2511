/*
 * Keeps the user's saved weather cities as one JSON array in KvStore, and answers region lookups
 * from a province/city/district tree parsed from a bundled JSON asset. Every change to the list is
 * a read-modify-write of the whole list: loadCityList deserializes it, the method edits entries in
 * memory, and saveCityList writes it back. Entries are matched by cityId. The located city gets id
 * 1, while addCity hands out 2, 3 and so on from a counter stored under a second key. The lookup
 * methods walk the tree from loadProvinces, which returns provinceCache when it has entries and
 * otherwise parses the asset again.
 */
package unnamed

import android.text.TextUtils
import android.util.Log
import com.weather.app.core.bean.LoadState
import com.weather.app.core.bean.Province
import com.weather.app.core.bean.RegionItem
import com.weather.app.core.bean.WeatherCity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.iootg.dffgc.AppInitApplication
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Collections

object CityManager {
    /**
     * Key under which the JSON-encoded city list is stored in KvStore.
     */
    private const val CITY_KEY_SP = "city_manager"
    /**
     * Key holding the last cityId handed out by addCity; removeCity never lowers it.
     */
    private const val CITY_ID_SP = "city_id"

    /**
     * When this list is non-empty, loadProvinces returns it as is instead of parsing the asset; it
     * is public and mutable, so every caller shares the same instance.
     */
    @JvmField
    val provinceCache: MutableList<Province> = mutableListOf()

    /**
     * Add location to city list
     * Returns: 0=limit reached, 1=added/updated, 2=same location
     */
    fun addLocation(locationData: LoadState): Int {
        val cities = loadCityList()
        // The previous located entry is found by its isLocation flag, and its default flag carries
        // over to the new entry.
        val formerLocation = findLocationCity(cities)
        var isDefault = formerLocation?.isDefault ?: false
        
        val newCity = locationData.city ?: ""
        val formerCity = formerLocation?.city ?: ""
        
        // A new location counts as unchanged only when both city and district match, with null
        // treated as empty; the same city with another district goes on to replace the entry,
        // while a full match returns 2 before anything is saved.
        if (TextUtils.equals(newCity, formerCity)) {
            val newDistrict = locationData.district ?: ""
            val formerDistrict = formerLocation?.district ?: ""
            if (TextUtils.equals(newDistrict, formerDistrict)) {
                return 2
            }
        }
        
        // The new location becomes default when the list is empty or no entry is default;
        // otherwise it keeps the flag of the entry it replaces, or false when there was none.
        if (cities.isNotEmpty()) {
            val hasDefault = cities.any { it.isDefault }
            if (!hasDefault) {
                isDefault = true
            }
        } else {
            isDefault = true
        }
        
        // city and code are asserted non-null, so a LoadState missing either throws
        // NullPointerException instead of returning a code.
        val location = WeatherCity(
            city = locationData.city!!,
            code = locationData.code!!
        ).apply {
            province = locationData.province ?: ""
            district = locationData.district ?: ""
            isLocation = true
        }
        
        // The cap of 10 is checked before the old location entry is removed, so with 10 saved
        // entries this returns 0 whether or not one of them is the location.
        if (cities.size == 10) {
            return 0
        }
        
        if (formerLocation != null) {
            cities.remove(formerLocation)
        }
        
        // The located entry carries cityId 1, which addCity never assigns because its ids start at
        // 2, so id matching in setDefaultCity, removeCity and updateCityBean tells them apart.
        location.cityId = 1
        location.isDefault = isDefault
        // Parts are joined without a separator, e.g. province "P", city "C" and district "D" give
        // "PCD"; district was already defaulted to "" above.
        location.address = (location.province ?: "") + (location.city ?: "") + location.district
        // Inserting at index 0 keeps the location first in the saved list, ahead of cities
        // appended by addCity.
        cities.add(0, location)
        
        saveCityList(cities)
        
        val defaultCity = cities.find { it.isDefault }
        val locationCityName = location.city
        if (!TextUtils.isEmpty(locationCityName)) {
            // Logs the located city name under a fixed tag whenever it is non-empty.
            Log.i("TYKHCPPD", "" + locationCityName)
            val defaultCityName = defaultCity?.city
            if (defaultCity != null && !TextUtils.isEmpty(defaultCityName)) {
                defaultCityName
            }
        }
        
        // 1 covers both a first location and the replacement of an earlier one.
        return 1
    }

    /**
     * Load saved city list
     */
    fun loadCityList(): MutableList<WeatherCity> {
        // A missing or empty value yields a new empty list; otherwise Gson rebuilds the list, with
        // TypeToken keeping the generic element type that erasure would lose.
        val json = KvStore.getString(CITY_KEY_SP)
        return if (TextUtils.isEmpty(json)) {
            mutableListOf()
        } else {
            val type = object : TypeToken<List<WeatherCity>>() {}.type
            Gson().fromJson(json, type)
        }
    }

    /**
     * Save city list
     */
    fun saveCityList(list: List<WeatherCity>) {
        // An empty list is never written, so the previous JSON stays stored; removeCity therefore
        // clears the key itself when the last city goes.
        if (list.isEmpty()) {
            return
        }
        
        val json = Gson().toJson(list)
        KvStore.put(CITY_KEY_SP, json)
    }

    /**
     * Find location city from list
     */
    fun findLocationCity(list: List<WeatherCity>): WeatherCity? {
        // Returns the first entry flagged isLocation, or null for an empty list or when none is
        // flagged.
        if (list.isNotEmpty()) {
            for (city in list) {
                if (city.isLocation) {
                    return city
                }
            }
        }
        return null
    }

    /**
     * Load provinces from assets
     */
    fun loadProvinces(): MutableList<Province>? {
        var result: MutableList<Province>? = null
        
        // With an empty cache the asset is read and parsed on every call, and the result is
        // returned without being stored in provinceCache; a parse exception is printed and leaves
        // the result null, which every caller treats as no data.
        if (provinceCache.size == 0) {
            try {
                val type = object : TypeToken<List<Province>>() {}.type
                val json = readAssetAsString("pca_202008_ft_v1.json")
                result = Gson().fromJson(json, type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            result = provinceCache
        }
        
        return result
    }

    /**
     * Search cities and districts by name
     */
    fun searchCities(name: String): MutableList<WeatherCity> {
        // Substring match on raw names, so an empty name matches everything; for each city its
        // matching districts are added first with the district code, then the city itself with the
        // city code, e.g. a name found in a city and one of its districts yields two entries,
        // district first.
        val cities = mutableListOf<WeatherCity>()
        val provinces = loadProvinces()
        
        if (provinces != null && provinces.isNotEmpty()) {
            for (province in provinces) {
                if (province.cityList != null && province.cityList!!.isNotEmpty()) {
                    for (city in province.cityList!!) {
                        if (city.areaList != null && city.areaList!!.isNotEmpty()) {
                            for (area in city.areaList!!) {
                                // area.name here and city.name below are asserted non-null, so a
                                // nameless entry in the data throws.
                                if (area.name!!.contains(name)) {
                                    val weatherCity = WeatherCity(
                                        city = city.name!!,
                                        code = area.code!!
                                    ).apply {
                                        district = area.name!!
                                        this.province = province.name
                                    }
                                    cities.add(weatherCity)
                                }
                            }
                        }
                        
                        if (city.name!!.contains(name)) {
                            val weatherCity = WeatherCity(
                                city = city.name!!,
                                code = city.code!!
                            ).apply {
                                this.province = province.name
                            }
                            cities.add(weatherCity)
                        }
                    }
                }
            }
        }
        
        return cities
    }

    /**
     * Get cities by province code
     */
    fun getCitiesByProvinceCode(code: String): MutableList<RegionItem> {
        // Only the first province whose code equals the argument and whose city list is non-empty
        // is used; the loop then stops, and an unknown code gives an empty list.
        val regions = mutableListOf<RegionItem>()
        val provinces = loadProvinces()
        
        if (provinces != null && provinces.isNotEmpty()) {
            for (province in provinces) {
                if (TextUtils.equals(code, province.code) && province.cityList != null && province.cityList!!.isNotEmpty()) {
                    for (city in province.cityList!!) {
                        regions.add(city)
                    }
                    break
                }
            }
        }
        
        return regions
    }

    /**
     * Get districts by city code
     */
    fun getDistrictsByCityCode(code: String): MutableList<RegionItem> {
        val regions = mutableListOf<RegionItem>()
        val provinces = loadProvinces()
        
        if (provinces != null && provinces.isNotEmpty()) {
            // The label lets the break leave both loops at the first city with that code; areaList
            // is asserted non-null here, so a matching city without districts throws.
            provinceLoop@ for (province in provinces) {
                if (province.cityList != null && province.cityList!!.isNotEmpty()) {
                    for (city in province.cityList!!) {
                        if (TextUtils.equals(code, city.code)) {
                            for (area in city.areaList!!) {
                                regions.add(area)
                            }
                            break@provinceLoop
                        }
                    }
                }
            }
        }
        
        return regions
    }

    /**
     * Get city name by code
     */
    fun getCityNameByCode(code: String?): String? {
        // Scans every city without stopping, so with duplicate codes the last match wins; no match
        // returns an empty string rather than null, and TextUtils.equals lets a null code match a
        // city whose code is also null.
        var result = ""
        val provinces = loadProvinces()
        
        if (provinces != null && provinces.isNotEmpty()) {
            for (province in provinces) {
                if (province.cityList != null && province.cityList!!.isNotEmpty()) {
                    for (city in province.cityList!!) {
                        if (TextUtils.equals(code, city.code)) {
                            result = city.name!!
                        }
                    }
                }
            }
        }
        
        return result
    }

    /**
     * Get address by city code
     */
    fun getAddressByCode(code: String?): String? {
        // Looks in the saved list, not the asset tree; the last match wins, no match gives "", and
        // the stored address is asserted non-null.
        var result = ""
        val cities = loadCityList()
        
        if (cities.size > 0) {
            for (city in cities) {
                if (TextUtils.equals(code, city.code)) {
                    result = city.address!!
                }
            }
        }
        
        return result
    }

    /**
     * Add city to list
     */
    fun addCity(cityEntity: WeatherCity): Boolean {
        val cities = loadCityList()
        // Same limit of 10 as addLocation; a full list returns false before the id counter is
        // touched.
        if (cities.size == 10) {
            return false
        }
        
        // A stored value below 1 starts the sequence at 2, otherwise it is incremented, e.g. 5
        // becomes 6; the counter is saved before the list, so removed ids are not handed out
        // again.
        var cityId = KvStore.getInt(CITY_ID_SP)
        if (cityId >= 1) {
            cityId += 1
        } else {
            cityId = 2
        }
        
        cityEntity.cityId = cityId
        KvStore.putInt(CITY_ID_SP, cityId)
        
        // The new city becomes default only when no saved entry is default, e.g. the first city
        // added to an empty list.
        if (cities.find { it.isDefault } == null) {
            cityEntity.isDefault = true
        }
        
        // Same joining as in addLocation, with each part falling back to "".
        cityEntity.address = "${cityEntity.province ?: ""}${cityEntity.city ?: ""}${cityEntity.district ?: ""}"
        // Appending keeps the location entry at index 0.
        cities.add(cityEntity)
        saveCityList(cities)
        
        val locationCity = cities.find { it.isLocation }
        val defaultCity = cities.find { it.isDefault }
        
        val logMessages = LinkedHashSet<String>()
        if (locationCity != null && !TextUtils.isEmpty(locationCity.city)) {
            locationCity.city?.let { logMessages.add(it) }
        }
        if (defaultCity != null && !TextUtils.isEmpty(defaultCity.city) && 
            !TextUtils.equals(defaultCity.city, locationCity?.city ?: "")) {
            logMessages.add(defaultCity.city!!)
        }
        
        return true
    }

    /**
     * Set default city
     */
    fun setDefaultCity(city: WeatherCity): Boolean {
        try {
            val cities = loadCityList()
            // Every entry is cleared and only the one with a matching cityId is set; with an
            // unknown id no entry stays default, and the next addCity or addLocation makes its new
            // entry default.
            for (item in cities) {
                item.isDefault = false
                if (item.cityId == city.cityId) {
                    item.isDefault = true
                }
            }
            saveCityList(cities)
            
            val locationCity = cities.find { it.isLocation }
            val defaultCity = cities.find { it.isDefault }
            
            val logMessages = LinkedHashSet<String>()
            if (locationCity != null && !TextUtils.isEmpty(locationCity.city)) {
                locationCity.city?.let { logMessages.add(it) }
            }
            if (defaultCity != null && !TextUtils.isEmpty(defaultCity.city) && 
                !TextUtils.equals(defaultCity.city, locationCity?.city ?: "")) {
                defaultCity.city?.let { logMessages.add(it) }
            }
            
            return true
        } catch (e: Exception) {
            // Any exception while loading or saving, such as malformed stored JSON, is reported as
            // false.
            return false
        }
    }

    /**
     * Get hot cities list
     */
    fun getHotCities(): MutableList<WeatherCity> {
        // Built fresh on each call from fixed names and codes; the entries have no province,
        // district or cityId set.
        val cities = mutableListOf<WeatherCity>()
        
        cities.add(WeatherCity(city = "北京市", code = "110000"))
        cities.add(WeatherCity(city = "上海市", code = "310000"))
        cities.add(WeatherCity(city = "广州市", code = "440100"))
        cities.add(WeatherCity(city = "深圳市", code = "440300"))
        cities.add(WeatherCity(city = "天津市", code = "120000"))
        cities.add(WeatherCity(city = "杭州市", code = "330100"))
        cities.add(WeatherCity(city = "成都市", code = "510100"))
        cities.add(WeatherCity(city = "南京市", code = "320100"))
        cities.add(WeatherCity(city = "武汉市", code = "420100"))
        
        return cities
    }

    /**
     * Get all cities sorted by pinyin
     */
    fun getAllCitiesSorted(): MutableList<WeatherCity> {
        val cities = mutableListOf<WeatherCity>()
        val provinces = loadProvinces()
        
        if (provinces != null && provinces.isNotEmpty()) {
            for (province in provinces) {
                val provinceName = province.name
                if (province.cityList != null && province.cityList!!.isNotEmpty()) {
                    for (city in province.cityList!!) {
                        val weatherCity = WeatherCity(
                            city = city.name,
                            code = city.code
                        ).apply {
                            this.province = provinceName
                            // Pinyin is filled in for every entry before the single sort with
                            // CityPinyinComparator; Collections.sort is stable, so entries the
                            // comparator treats as equal keep their province order.
                            pinyin = PinyinHelper.getPinyin(city.name)
                        }
                        cities.add(weatherCity)
                    }
                }
            }
        }
        
        Collections.sort(cities, CityPinyinComparator())
        return cities
    }

    /**
     * Remove city from list
     */
    fun removeCity(city: WeatherCity): Boolean {
        try {
            val cities = loadCityList()
            var itemToRemove: WeatherCity? = null
            
            // If several entries share the id, only the last one found is removed; with no match
            // the list is still saved and true is returned.
            for (item in cities) {
                if (item.cityId == city.cityId) {
                    itemToRemove = item
                }
            }
            
            if (itemToRemove != null) {
                cities.remove(itemToRemove)
            }
            
            // Because saveCityList skips empty lists, the key is set to "" here, which
            // loadCityList reads back as an empty list.
            if (cities.size > 0) {
                saveCityList(cities)
            } else {
                KvStore.put(CITY_KEY_SP, "")
            }
            
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Update city info
     */
    fun updateCityBean(city: WeatherCity, resetAll: Boolean = false) {
        try {
            val cities = loadCityList()
            // With resetAll every entry's isCurrentShow is cleared and only the matching one set,
            // so at most one entry is shown; without it only the matching entry changes and takes
            // the caller's value.
            for (item in cities) {
                if (resetAll) {
                    item.isCurrentShow = false
                }
                
                if (item.cityId == city.cityId) {
                    item.isCurrentShow = if (resetAll) true else city.isCurrentShow
                    // Only weather fields are copied onto the stored entry; name, code, address,
                    // cityId and the default and location flags stay as saved.
                    item.iconId = city.iconId
                    item.weatherRange = city.weatherRange
                    item.type = city.type
                    item.weatherStatus = city.weatherStatus
                    item.airQuality = city.airQuality
                    item.tem = city.tem
                }
            }
            // Exceptions are swallowed, so a failed load or save leaves the stored list unchanged
            // with no signal to the caller.
            saveCityList(cities)
        } catch (e: Exception) {
            // Ignore exceptions
        }
    }

    /**
     * Get provinces list
     */
    fun getProvinces(): MutableList<RegionItem> {
        // Copies the provinces into a new list typed as RegionItem, so callers can add or remove
        // items without changing provinceCache.
        val regions = mutableListOf<RegionItem>()
        val provinces = loadProvinces()
        
        if (provinces == null || provinces.isEmpty()) {
            return regions
        }
        
        for (province in provinces) {
            regions.add(province)
        }
        
        return regions
    }

    /**
     * Read asset file as string
     */
    fun readAssetAsString(filename: String?): String {
        // Lines are appended without their line breaks; on any failure, including a null filename,
        // the exception is printed and whatever was read so far is returned, possibly "".
        val sb = StringBuilder()
        
        try {
            val assetManager = AppInitApplication.contextDelegate.assets
            val inputStream = assetManager.open(filename!!)
            val reader = BufferedReader(InputStreamReader(inputStream))
            var line: String?
            
            while (reader.readLine().also { line = it } != null) {
                sb.append(line)
            }
            reader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        return sb.toString()
    }

    /**
     * Get the saved location city, if any
     */
    fun getLocationCity(): WeatherCity? {
        // Same search as findLocationCity on a freshly loaded list; since addLocation inserts the
        // location at index 0, it is normally the first entry checked.
        val cities = loadCityList()
        if (cities.size > 0) {
            for (city in cities) {
                if (city.isLocation) {
                    return city
                }
            }
        }
        return null
    }
}
