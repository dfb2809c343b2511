/*
 * Checks the lookups in WeatherUtils: air-quality values and texts to band text, colour and icon,
 * the daytime range test, and wind directions and weather codes to text and mipmaps. No test sets
 * up state or resets anything afterwards.
 */
package unnamed

import android.graphics.Color
import com.hzjl.train.tyzkhcp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeatherUtilsTest {
    @Test
    fun airQualityBandsGiveTheirTextAndColour() {
        // Each band includes its upper bound: 50 is still 优 and 51 is 良. Values below 0 fall in
        // the first band, and values above 500 give 爆表.
        val values = listOf(-5, 50, 51, 100, 101, 150, 151, 200, 201, 300, 301, 500, 501)
        assertEquals(
            listOf("优", "优", "良", "良", "轻度污染", "轻度污染", "中度污染", "中度污染", "重度污染", "重度污染", "严重污染", "严重污染", "爆表"),
            values.map { WeatherUtils.getAirQualityText(it) }
        )
        // The second argument selects the short text, 轻度 instead of 轻度污染.
        assertEquals("轻度", WeatherUtils.getAirQualityText(120, 1))
        // Colours follow the same bands, and every value above 300 shares the last colour.
        assertEquals(
            listOf("#49C628", "#F8D800", "#FE9250", "#E42324", "#9F44D3", "#812525").map(Color::parseColor),
            listOf(50, 100, 150, 200, 300, 301).map { WeatherUtils.getAqiIndexColor(it) }
        )
        // The text overload agrees with the numeric one for the same band; 260 falls in 重度污染.
        assertEquals(WeatherUtils.getAqiIndexColor(260), WeatherUtils.getAqiIndexColor("重度污染"))
        // The text overload does not match a short text such as 轻度, which gets the last colour.
        assertEquals(Color.parseColor("#812525"), WeatherUtils.getAqiIndexColor("轻度"))
        assertEquals(R.mipmap.home_air_quality_3, WeatherUtils.getAirQualityIcon("轻度污染"))
    }

    @Test
    fun anHourIsDaytimeFromSunriseUntilSunset() {
        val pattern = "yyyy-MM-dd HH:mm:ss"
        fun day(time: String) = WeatherUtils.isDateInRange("2026-12-12 06:45:00", "2026-12-12 17:10:00", "2026-12-12 $time", pattern)
        // The range includes sunrise and excludes sunset: 06:45 is daytime but 17:10 is not.
        assertTrue(day("06:45:00"))
        assertTrue(day("12:00:00"))
        assertFalse(day("17:10:00"))
        assertFalse(day("05:00:00"))
        // A null bound gives false rather than an error.
        assertFalse(WeatherUtils.isDateInRange(null, "2026-12-12 17:10:00", "2026-12-12 12:00:00", pattern))
    }

    @Test
    fun windDirectionsAndWeatherCodesMapThroughTheirTables() {
        // Sixteen-point directions fold into eight: ENE gives 东北, WSW 西南 and NNW 西北. Calm gives 微,
        // and lowercase nw is not matched, so it gives an empty string.
        assertEquals(
            listOf("北", "东北", "东北", "西南", "西北", "微", ""),
            listOf("N", "NE", "ENE", "WSW", "NNW", "Calm", "nw").map { WeatherUtils.getWindDirectionText(it) }
        )
        // The Moji and HF tables map codes to mipmaps separately, so each function is checked on
        // its own codes.
        assertEquals(R.mipmap.ic_weather_small_icon_14, WeatherUtils.getMojiWeatherIcon(32))
        assertEquals(R.mipmap.ic_weather_icon_45, WeatherUtils.getMojiWeatherIcon(11))
        assertEquals(R.mipmap.ic_weather_icon_5, WeatherUtils.getMojiWeatherBigIcon(1))
        assertEquals(R.mipmap.ic_weather_icon_3, WeatherUtils.getHFWeatherIcon(4))
    }
}
