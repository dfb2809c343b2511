/*
 * Stand-in for the weather API (HttpApi's BASE_URL host), a server that cannot be had here. It
 * answers POST weather/query with the form fields province, city and area, computing everything
 * from the area and today's date (the same area gives the same weather all day): 16 forecast days
 * from today, the next 24 hours (day or night icons), the air quality and its forecast, the current
 * condition with today's sunrise and sunset, alerts when the forecast calls for them, and the
 * living indexes. Hong Kong, Macau and Taiwan are outside its service area (code 404).
 */
package server

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlin.math.PI
import kotlin.math.cos
import kotlin.random.Random

object WeatherApiServer {
    private val conditions = listOf(0 to "晴", 1 to "多云", 2 to "阴", 3 to "阵雨", 4 to "雷阵雨", 7 to "小雨", 8 to "中雨")
    private const val SNOW = 14
    private val nightIcons = mapOf(0 to 30, 1 to 31)
    private val winds = listOf("N" to "北风", "NE" to "东北风", "E" to "东风", "SE" to "东南风", "S" to "南风", "SW" to "西南风", "W" to "西风", "NW" to "西北风")
    private val outOfService = listOf("香港", "澳门", "台湾")
    /** How much warmer than the north a region is, by names that its province or city contains. */
    private val warmth = listOf(
        listOf("广东", "广州", "深圳", "珠海", "广西", "福建", "海南", "云南") to 10,
        listOf("上海", "浙江", "杭州", "宁波", "江苏", "南京", "苏州", "湖北", "武汉", "湖南", "长沙", "四川", "成都", "重庆", "江西") to 5
    )
    private val dateTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    fun create() = StandInServer("/weather/query", ::answer)

    private class Day(val date: LocalDate, val high: Int, val low: Int, val condition: Pair<Int, String>, val wind: Pair<String, String>, val windLevel: Int)

    fun answer(params: Map<String, String>): Map<String, Any> {
        val province = params["province"] ?: ""
        val city = params["city"] ?: ""
        val area = params["area"] ?: ""
        if (city.isEmpty()) return mapOf("code" to 400, "msg" to "缺少城市", "data" to emptyMap<String, Any>())
        if (outOfService.any { province.contains(it) || city.contains(it) }) {
            return mapOf("code" to 404, "msg" to "该地区不在服务范围内", "data" to emptyMap<String, Any>())
        }
        val now = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS)
        val today = now.toLocalDate()
        val random = Random("$province$city$area$today".hashCode())
        val region = "$province$city"
        val warmer = warmth.firstOrNull { (names, _) -> names.any { region.contains(it) } }?.second ?: 0
        val days = forecastDays(today, warmer + Math.floorMod(region.hashCode(), 5) - 2, random)
        val sunRise = today.atTime(6, 0).minusMinutes((45 * season(today)).toLong())
        val sunSet = today.atTime(18, 20).plusMinutes((75 * season(today)).toLong())
        val aqi = (20..180).random(random)
        return mapOf("code" to 200, "msg" to "ok", "data" to mapOf(
            "weatherProvider" to "moji",
            "mojiData" to mapOf(
                "forecast" to days.map { forecastDay(it) },
                "hourly" to (1..24).map { hour(now.plusHours(it.toLong()), days, random) },
                "aqi" to mapOf("value" to aqi.toString()),
                "aqiForecast" to (0..5).map { mapOf("value" to (aqi + (-40..40).random(random)).coerceAtLeast(10)) },
                "condition" to condition(now, days[0], sunRise, sunSet),
                "alert" to alerts(days),
                "liveIndex" to mapOf(today.toString() to livingIndexes(days[0], aqi))
            )
        ))
    }

    /** 0 in midsummer to 1 in midwinter. */
    private fun season(date: LocalDate) = (1 + cos(2 * PI * (date.dayOfYear - 15) / 365)) / 2

    private fun forecastDays(today: LocalDate, cityOffset: Int, random: Random): List<Day> {
        var swing = 0
        return (0..15).map { i ->
            val date = today.plusDays(i.toLong())
            swing = (swing + (-4..4).random(random)).coerceIn(-8, 8)
            val high = (28 - 24 * season(date)).toInt() + cityOffset + swing
            var condition = conditions.random(random)
            if (high <= 2 && condition.first >= 3) condition = SNOW to "小雪"
            Day(date, high, high - (4..10).random(random), condition, winds.random(random), (1..5).random(random))
        }
    }

    private fun forecastDay(day: Day) = mapOf(
        "predictDate" to day.date.toString(),
        "tempDay" to day.high.toString(),
        "tempNight" to day.low.toString(),
        "conditionIdDay" to day.condition.first.toString(),
        "conditionIdNight" to (nightIcons[day.condition.first] ?: day.condition.first).toString(),
        "conditionDay" to day.condition.second,
        "conditionNight" to day.condition.second,
        "windLevelDay" to day.windLevel.toString(),
        "windDirDay" to day.wind.second
    )

    /** The temperature of an hour: the low at 4 o'clock, the high at 16 o'clock. */
    private fun temperature(day: Day, hour: Int) = day.low + ((day.high - day.low) * (1 - cos(2 * PI * (hour - 4) / 24)) / 2).toInt()

    private fun hour(time: LocalDateTime, days: List<Day>, random: Random): Map<String, String> {
        val day = days.first { it.date == time.toLocalDate() }
        return mapOf(
            "updatetime" to time.format(dateTime),
            "hour" to "%02d".format(time.hour),
            "temp" to temperature(day, time.hour).toString(),
            "condition" to day.condition.second,
            "windlevel" to day.windLevel.toString(),
            "windDir" to day.wind.first,
            "iconDay" to day.condition.first.toString(),
            "iconNight" to (nightIcons[day.condition.first] ?: day.condition.first).toString(),
            "humidity" to "${(40..95).random(random)}%"
        )
    }

    private fun condition(now: LocalDateTime, today: Day, sunRise: LocalDateTime, sunSet: LocalDateTime) = mapOf(
        "temp" to temperature(today, now.hour).toString(),
        "condition" to today.condition.second,
        "windLevel" to today.windLevel.toString(),
        "windDir" to today.wind.second,
        "sunRise" to sunRise.format(dateTime),
        "sunSet" to sunSet.format(dateTime),
        "updatetime" to now.format(dateTime),
        "tips" to when {
            today.condition.first >= 3 -> "今天有${today.condition.second}，出门记得带伞"
            today.high < 10 -> "天气寒冷，注意保暖"
            else -> "天气不错，适合出行"
        }
    )

    /** A cold-wave alert when a day's high is 6° or more below the day before's within the next three days. */
    private fun alerts(days: List<Day>): List<Map<String, String>> {
        val drop = (1..3).maxOf { days[it - 1].high - days[it].high }
        return if (drop >= 6) listOf(mapOf("content" to "寒潮预警：未来三天最高气温将下降${drop}℃，请注意防寒保暖")) else emptyList()
    }

    private fun livingIndexes(today: Day, aqi: Int): List<Map<String, Any>> {
        val wet = today.condition.first >= 3
        fun index(code: Int, name: String, status: String, desc: String) = mapOf("code" to code, "name" to name, "status" to status, "desc" to desc)
        return listOf(
            index(5, "交通指数", if (wet) "较差" else "良好", if (wet) "路面湿滑，注意慢行" else "道路通畅"),
            index(12, "感冒指数", if (today.high - today.low >= 8) "易发" else "少发", "昼夜温差${today.high - today.low}℃"),
            index(14, "旅游指数", if (wet) "一般" else "适宜", today.condition.second),
            index(18, "空气污染扩散指数", if (aqi > 100) "较差" else "良", "空气质量指数$aqi"),
            index(20, "穿衣指数", if (today.high < 10) "冷" else if (today.high < 22) "舒适" else "热", "最高气温${today.high}℃"),
            index(21, "紫外线指数", if (today.condition.first == 0) "强" else "弱", today.condition.second),
            index(26, "运动指数", if (wet) "较不宜" else "适宜", today.condition.second),
            index(32, "过敏指数", if (aqi > 100) "易发" else "不易发", "空气质量指数$aqi")
        )
    }
}
