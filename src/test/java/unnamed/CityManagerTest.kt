/*
 * Exercises CityManager's saved city list directly, without a screen: ids, the default flag, the
 * ten-city limit and how a location fix is merged. App.reset clears the storage after each test,
 * so ids and counts begin fresh.
 */
package unnamed

import com.weather.app.core.bean.LoadState
import com.weather.app.core.bean.WeatherCity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.App

@RunWith(RobolectricTestRunner::class)
class CityManagerTest {
    @After
    fun tearDown() = App.reset()

    @Test
    fun cityIdsStartAtTwoAndAreNotReusedAfterARemoval() {
        CityManager.addCity(WeatherCity("北京市", "110000"))
        CityManager.addCity(WeatherCity("上海市", "310000"))
        CityManager.removeCity(CityManager.loadCityList()[1])
        CityManager.addCity(WeatherCity("杭州市", "330100"))
        // Beijing gets id 2 and Shanghai 3; after 3 is removed, Hangzhou gets 4, so a freed id is
        // not handed out again.
        assertEquals(listOf(2, 4), CityManager.loadCityList().map { it.cityId })
    }

    @Test
    fun theFirstCityBecomesTheDefaultAndTheListStopsAtTen() {
        for (i in 1..10) CityManager.addCity(WeatherCity("城市$i", "$i"))
        // The eleventh add returns false and the list stays at ten.
        assertEquals(false, CityManager.addCity(WeatherCity("城市11", "11")))
        assertEquals(listOf(true) + List(9) { false }, CityManager.loadCityList().map { it.isDefault })
    }

    private fun fix(city: String, district: String) = LoadState().apply {
        province = "省"
        this.city = city
        this.district = district
        code = "1"
        state = 1
    }

    @Test
    fun addLocationPutsTheFixFirstReplacesAMovedOneAndKeepsAnUnchangedOne() {
        CityManager.addCity(WeatherCity("上海市", "310000"))
        // addLocation returns 1 when it stores a new or moved fix and 2 when the fix matches the
        // stored one. Further down it returns 0 once ten cities fill the list.
        assertEquals(1, CityManager.addLocation(fix("北京市", "海淀区")))
        assertEquals(2, CityManager.addLocation(fix("北京市", "海淀区")))
        assertEquals(1, CityManager.addLocation(fix("北京市", "朝阳区")))
        val cities = CityManager.loadCityList()
        // A city added by name has an empty district.
        assertEquals(listOf("朝阳区", ""), cities.map { it.district })
        assertEquals(listOf(1, 2), cities.map { it.cityId })
        // The location city takes id 1, yet the city added earlier by name keeps the default flag.
        assertEquals(listOf(false, true), cities.map { it.isDefault })
        assertEquals("省北京市朝阳区", CityManager.getAddressByCode("1"))

        for (i in 3..10) CityManager.addCity(WeatherCity("城市$i", "$i"))
        // With ten cities a new location is refused with 0, but the unchanged fix still returns 2.
        assertEquals(0, CityManager.addLocation(fix("天津市", "和平区")))
        assertEquals(2, CityManager.addLocation(fix("北京市", "朝阳区")))
    }
}
