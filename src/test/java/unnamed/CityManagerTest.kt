package unnamed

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
        assertEquals(listOf(2, 4), CityManager.loadCityList().map { it.cityId })
    }

    @Test
    fun theFirstCityBecomesTheDefaultAndTheListStopsAtTen() {
        for (i in 1..10) CityManager.addCity(WeatherCity("城市$i", "$i"))
        assertEquals(false, CityManager.addCity(WeatherCity("城市11", "11")))
        assertEquals(listOf(true) + List(9) { false }, CityManager.loadCityList().map { it.isDefault })
    }
}
