/*
 * Maps numeric weather codes, AQI values and air-quality labels to image resources, colors and
 * display text, and checks whether a date string falls within a range. Each function is a
 * self-contained lookup on a single object with no shared state, so calls can happen in any order.
 * The labels that getAirQualityText returns in its default style are the keys that
 * getAirQualityIcon, getAirQualityBgIcon and the String overload of getAqiIndexColor match on. For
 * any one level, the Int and String color overloads return the same color.
 */
package unnamed

import android.graphics.Color
import android.text.TextUtils
import com.hzjl.train.tyzkhcp.R

object WeatherUtils {
    /**
     * 天气icon（总）
     */
    @JvmStatic
    fun getMojiWeatherIcon(weather: Int): Int {
        // Several codes share an icon: 13 and 34, 18 and 32, 20 and 36, and 29 and 35. Codes with
        // no branch, such as 11, 12, 21 to 28, 37 to 43, anything above 46 and negatives, reach
        // the fallback. That fallback comes from the ic_weather_icon set, not the small-icon set.
        return when (weather) {
            0 -> R.mipmap.ic_weather_small_icon_1
            1 -> R.mipmap.ic_weather_small_icon_5
            2 -> R.mipmap.ic_weather_small_icon_7
            3 -> R.mipmap.ic_weather_small_icon_8
            4 -> R.mipmap.ic_weather_small_icon_22
            5 -> R.mipmap.ic_weather_small_icon_25

            6 -> R.mipmap.ic_weather_small_icon_29
            7 -> R.mipmap.ic_weather_small_icon_30
            8 -> R.mipmap.ic_weather_small_icon_31
            9 -> R.mipmap.ic_weather_small_icon_32
            10 -> R.mipmap.ic_weather_small_icon_33
            13 -> R.mipmap.ic_weather_small_icon_12
            14 -> R.mipmap.ic_weather_small_icon_34
            15 -> R.mipmap.ic_weather_small_icon_39
            16 -> R.mipmap.ic_weather_small_icon_36
            17 -> R.mipmap.ic_weather_small_icon_37

            18 -> R.mipmap.ic_weather_small_icon_14
            19 -> R.mipmap.ic_weather_small_icon_38
            20 -> R.mipmap.ic_weather_small_icon_16

            29, 35 -> R.mipmap.ic_weather_small_icon_17
            30 -> R.mipmap.ic_weather_small_icon_2
            31 -> R.mipmap.ic_weather_small_icon_6
            32 -> R.mipmap.ic_weather_small_icon_14
            33 -> R.mipmap.ic_weather_small_icon_9
            34 -> R.mipmap.ic_weather_small_icon_12
            36 -> R.mipmap.ic_weather_small_icon_16

            44 -> R.mipmap.ic_weather_small_icon_44
            45, 46 -> R.mipmap.ic_weather_small_icon_21
            else -> R.mipmap.ic_weather_icon_45
        }
    }

    /**
     * 天气icon（总）
     */
    @JvmStatic
    fun getMojiWeatherBigIcon(weather: Int): Int {
        // This table is the same as the small-icon one, except that code 1 has no branch. Code 1
        // therefore reaches the fallback ic_weather_icon_5, which carries the same number as the
        // small icon used for 1. Every other unmatched code also gets ic_weather_icon_5, not the
        // ic_weather_icon_45 that the other two tables fall back to.
        return when (weather) {
            0 -> R.mipmap.ic_weather_icon_1
            2 -> R.mipmap.ic_weather_icon_7
            3 -> R.mipmap.ic_weather_icon_8
            4 -> R.mipmap.ic_weather_icon_22
            5 -> R.mipmap.ic_weather_icon_25

            6 -> R.mipmap.ic_weather_icon_29
            7 -> R.mipmap.ic_weather_icon_30
            8 -> R.mipmap.ic_weather_icon_31
            9 -> R.mipmap.ic_weather_icon_32
            10 -> R.mipmap.ic_weather_icon_33
            13 -> R.mipmap.ic_weather_icon_12
            14 -> R.mipmap.ic_weather_icon_34
            15 -> R.mipmap.ic_weather_icon_39
            16 -> R.mipmap.ic_weather_icon_36
            17 -> R.mipmap.ic_weather_icon_37
            18 -> R.mipmap.ic_weather_icon_14
            19 -> R.mipmap.ic_weather_icon_38
            20 -> R.mipmap.ic_weather_icon_16

            29, 35 -> R.mipmap.ic_weather_icon_17
            30 -> R.mipmap.ic_weather_icon_2
            31 -> R.mipmap.ic_weather_icon_6
            32 -> R.mipmap.ic_weather_icon_14
            33 -> R.mipmap.ic_weather_icon_9
            34 -> R.mipmap.ic_weather_icon_12
            36 -> R.mipmap.ic_weather_icon_16

            44 -> R.mipmap.ic_weather_icon_44
            45, 46 -> R.mipmap.ic_weather_icon_21
            else -> R.mipmap.ic_weather_icon_5
        }
    }

    /**
     * 天气icon
     */
    @JvmStatic
    fun getHFWeatherIcon(code: Int): Int {
        // This code set differs from the one above, so a given number can map to a different icon
        // here. Several codes converge: 1 and 30 give icon_1, 8 and 31 give icon_7, 12 and 39 give
        // icon_8, 14, 17 and 40 give icon_10, and 6 and 35 to 38 give icon_5. Codes 0, 9, 10, 27,
        // 28, 42 and anything above 44 fall back to icon_45.
        return when (code) {
            1 -> R.mipmap.ic_weather_icon_1
            2, 3, 4, 5 -> R.mipmap.ic_weather_icon_3
            6 -> R.mipmap.ic_weather_icon_5
            7 -> R.mipmap.ic_weather_icon_6
            8 -> R.mipmap.ic_weather_icon_7
            11 -> R.mipmap.ic_weather_icon_21
            12 -> R.mipmap.ic_weather_icon_8
            13, 16 -> R.mipmap.ic_weather_icon_9
            14, 17 -> R.mipmap.ic_weather_icon_10
            15 -> R.mipmap.ic_weather_icon_22
            18 -> R.mipmap.ic_weather_icon_43
            19, 20, 21, 23 -> R.mipmap.ic_weather_icon_34

            22 -> R.mipmap.ic_weather_icon_36
            24 -> R.mipmap.ic_weather_icon_39
            25, 26 -> R.mipmap.ic_weather_icon_38

            29 -> R.mipmap.ic_weather_icon_29
            30 -> R.mipmap.ic_weather_icon_1
            31 -> R.mipmap.ic_weather_icon_7
            32 -> R.mipmap.ic_weather_icon_18
            33 -> R.mipmap.ic_weather_icon_2
            34 -> R.mipmap.ic_weather_icon_4
            35, 36, 37, 38 -> R.mipmap.ic_weather_icon_5
            39 -> R.mipmap.ic_weather_icon_8
            40 -> R.mipmap.ic_weather_icon_10
            41 -> R.mipmap.ic_weather_icon_22
            43 -> R.mipmap.ic_weather_icon_12
            44 -> R.mipmap.ic_weather_icon_13
            else -> R.mipmap.ic_weather_icon_45
        }
    }

    /**
     * 空气质量对应图标
     */
    fun getAirQualityIcon(s: String): Int {
        // Only the six full labels match. Anything else falls to the level-six icon, including the
        // short labels from getAirQualityText with style 1 (for example "轻度") and its "爆表" or "其他"
        // results.
        return when (s) {
            "优" -> R.mipmap.home_air_quality_1
            "良" -> R.mipmap.home_air_quality_2
            "轻度污染" -> R.mipmap.home_air_quality_3
            "中度污染" -> R.mipmap.home_air_quality_4
            "重度污染" -> R.mipmap.home_air_quality_5
            "严重污染" -> R.mipmap.home_air_quality_6
            else -> R.mipmap.home_air_quality_6
        }
    }

    /**
     * 空气质量对应背景
     */
    fun getAirQualityBgIcon(s: String): Int {
        // The same keys and fallback as getAirQualityIcon, so the icon and background always agree
        // for a given label.
        return when (s) {
            "优" -> R.mipmap.bg_home_air_quality_1
            "良" -> R.mipmap.bg_home_air_quality_2
            "轻度污染" -> R.mipmap.bg_home_air_quality_3
            "中度污染" -> R.mipmap.bg_home_air_quality_4
            "重度污染" -> R.mipmap.bg_home_air_quality_5
            "严重污染" -> R.mipmap.bg_home_air_quality_6
            else -> R.mipmap.bg_home_air_quality_6
        }
    }

    /**
     * 根据aqi值获取空气质量描述
     * @param aqi AQI值
     * @param style 样式  0:重度污染   1:重度 （默认为0）
     */
    @JvmStatic
    fun getAirQualityText(aqi: Int, style: Int? = 0): String {
        // Branches are tried in order. A null style behaves like 0, because only an exact match
        // with 1 picks the short form. For example, aqi 175 gives "中度污染", or "中度" with style 1.
        // Zero and negative values give "优", and only values above 100000 reach "其他".
        return when {
            aqi <= 50 -> "优"
            aqi in 51..100 -> "良"
            aqi in 101..150 -> if (style == 1) "轻度" else "轻度污染"
            aqi in 151..200 -> if (style == 1) "中度" else "中度污染"
            aqi in 201..300 -> if (style == 1) "重度" else "重度污染"
            aqi in 301..500 -> if (style == 1) "严重" else "严重污染"
            aqi in 501..100000 -> "爆表"
            else -> "其他"
        }
    }

    /**
     * 根据aqi值获取背景图
     */
    @JvmStatic
    fun getAqiIndexBg(aqi: Int): Int {
        // Uses the same breakpoints as getAirQualityText: 300 gives level five and 301 gives level
        // six. Zero and negative values get the level-one shape.
        return when {
            aqi <= 50 -> R.drawable.shape_aqi_one_9
            aqi in 51..100 -> R.drawable.shape_aqi_two_9
            aqi in 101..150 -> R.drawable.shape_aqi_three_9
            aqi in 151..200 -> R.drawable.shape_aqi_four_9
            aqi in 201..300 -> R.drawable.shape_aqi_five_9
            aqi > 300 -> R.drawable.shape_aqi_six_9
            else -> R.drawable.shape_aqi_one_9
        }
    }

    /**
     * 根据aqi值获取颜色
     */
    @JvmStatic
    fun getAqiIndexColor(aqi: Int): Int {
        // The breakpoints match getAqiIndexBg, and each call parses the hex string again.
        return when {
            aqi <= 50 -> Color.parseColor("#49C628")
            aqi in 51..100 -> Color.parseColor("#F8D800")
            aqi in 101..150 -> Color.parseColor("#FE9250")
            aqi in 151..200 -> Color.parseColor("#E42324")
            aqi in 201..300 -> Color.parseColor("#9F44D3")
            aqi > 300 -> Color.parseColor("#812525") // 812525
            else -> Color.parseColor("#812525")
        }
    }

    /**
     * 根据空气质量描述获取颜色
     */
    @JvmStatic
    fun getAqiIndexColor(s: String): Int {
        // The same six colors as the Int overload, keyed by the default-style labels. A short
        // label or "爆表" gets the last color, which is also what any AQI above 300 produces.
        return when (s) {
            "优" -> Color.parseColor("#49C628")
            "良" -> Color.parseColor("#F8D800")
            "轻度污染" -> Color.parseColor("#FE9250")
            "中度污染" -> Color.parseColor("#E42324")
            "重度污染" -> Color.parseColor("#9F44D3")
            "严重污染" -> Color.parseColor("#812525") // 812525
            else -> Color.parseColor("#812525")
        }
    }

    /**
     * 判断目标日期是否在指定日期范围之间（含开始，不含结束）
     */
    fun isDateInRange(start: String?, end: String?, target: String?, pattern: String): Boolean {
        // 判断任一为空
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end) || TextUtils.isEmpty(target)) {
            // A null or empty argument returns false before any parsing is attempted.
            return false
        }
        // The !! assertions rely on the isEmpty check above, which also rejects null.
        val startDate = DateUtils.strToDate(start!!, pattern)
        val endDate = DateUtils.strToDate(end!!, pattern)
        val targetDate = DateUtils.strToDate(target!!, pattern)
        // The comparison is done on epoch milliseconds. If end is not after start, the until range
        // is empty and the result is false.
        return targetDate.time in startDate.time until endDate.time
    }

    /**
     * 判断风向对应文字
     */
    fun getWindDirectionText(type: String): String? {
        // The sixteen-point directions are collapsed to the nearest intercardinal. Matching is
        // case-sensitive, and unknown keys return an empty string rather than null.
        return when (type) {
            "N" -> "北"
            "E" -> "东"
            "W" -> "西"
            "S" -> "南"
            "NE" -> "东北"
            "NW" -> "西北"
            "SE" -> "东南"
            "SW" -> "西南"
            "NNE" -> "东北" // 偏北 （东北西南） 返回东北
            "ENE" -> "东北" // 偏东、向东
            "ESE" -> "东南" // 偏东、向东
            "SSE" -> "东南" // 偏南 （东南西北） 返回东南
            "SSW" -> "西南" // 偏南 （东南西北） 返回西南
            "WSW" -> "西南" // 偏西、向西
            "WNW" -> "西北" // 偏西、向西
            "NNW" -> "西北" // 偏北 （东北西南） 返回西北
            "Calm" -> "微"
            "Whirlwind" -> "旋转"
            else -> ""
        }
    }
}
