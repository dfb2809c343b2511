/*
 * Stand-in for the train ticket API (HttpApi's LIUPAI_URL host), a server that cannot be had
 * here. It answers GET train/query with start, end and date (yyyy-MM-dd) from its own
 * small timetable (timetable.txt): the trains that call at a station of the start city before a
 * station of the end city, with their times and duration between the two, the seat prices of
 * their type by distance, and availability worked out from the train, the date and the seat
 * class. Past dates have no trains. The appkey is not checked.
 */
package server

import java.time.LocalDate
import kotlin.math.roundToInt
import kotlin.random.Random

object TrainApiServer {
    private class Stop(val station: String, val city: String, val arrival: Int, val departure: Int, val km: Int)
    private class Train(val number: String, val type: String, val stops: List<Stop>)

    /** Price a km of each seat class, by train type; a class not listed is not on the train. */
    private val rates = mapOf(
        "高铁" to mapOf("swz" to 1.46, "zy" to 0.74, "ze" to 0.46, "wz" to 0.46),
        "动车" to mapOf("ze" to 0.31, "rw" to 0.62, "wz" to 0.31),
        "特快" to mapOf("rw" to 0.25, "yw" to 0.16, "yz" to 0.088, "wz" to 0.088),
        "直达" to mapOf("rw" to 0.25, "yw" to 0.16, "yz" to 0.088, "wz" to 0.088),
        "其他" to mapOf("rw" to 0.24, "yw" to 0.15, "yz" to 0.08, "wz" to 0.08)
    )
    private val sleepers = setOf("rw", "yw")

    private val trains: List<Train> by lazy {
        TrainApiServer::class.java.getResource("timetable.txt")!!.readText().lines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .map { line ->
                val (number, type, stops) = line.split("|")
                var day = 0
                var last = -1
                Train(number, type, stops.split(";").map { stop ->
                    val (station, city, arrival, departure, km) = stop.split(",")
                    fun minutes(time: String): Int {
                        if (time == "-") return last
                        val (h, m) = time.split(":").map(String::toInt)
                        if (h * 60 + m < last % 1440) day++
                        last = day * 1440 + h * 60 + m
                        return last
                    }
                    Stop(station, city, minutes(arrival), minutes(departure), km.toInt())
                })
            }
    }

    fun create() = StandInServer("/train/query", ::answer)

    fun answer(params: Map<String, String>): Map<String, Any> {
        val start = params["start"] ?: ""
        val end = params["end"] ?: ""
        val date = runCatching { LocalDate.parse(params["date"]) }.getOrNull()
        if (start.isEmpty() || end.isEmpty() || date == null) {
            return mapOf("status" to 201, "msg" to "参数错误", "result" to mapOf("list" to emptyList<Any>()))
        }
        val list = if (date.isBefore(LocalDate.now())) emptyList() else trains
            .mapNotNull { train ->
                val from = train.stops.firstOrNull { it.city == start }
                val to = train.stops.lastOrNull { it.city == end }
                if (from == null || to == null || to.km <= from.km) null else Triple(train, from, to)
            }
            .sortedBy { (_, from, _) -> from.departure % 1440 }
            .map { (train, from, to) -> ticket(train, from, to, date) }
        return mapOf("status" to 200, "msg" to "ok", "result" to mapOf("list" to list))
    }

    private fun clock(minutes: Int) = "%02d:%02d".format(minutes % 1440 / 60, minutes % 60)

    private fun ticket(train: Train, from: Stop, to: Stop, date: LocalDate): Map<String, Any> {
        val minutes = to.arrival - from.departure
        val km = to.km - from.km
        val random = Random("${train.number}$date".hashCode())
        val seats = listOf("swz", "zy", "ze", "rw", "yw", "wz", "yz").associateWith { seatClass ->
            val rate = rates.getValue(train.type)[seatClass]
            if (rate == null) {
                mapOf("price" to "--", "num" to "--")
            } else {
                val price = km * rate
                val left = (0..40).random(random)
                mapOf(
                    "price" to money(price),
                    "num" to when { left < 5 -> "无"; left <= 20 -> "${left - 4}"; else -> "有" },
                    "size" to if (seatClass in sleepers) mapOf(
                        "sp_price" to money(price * 0.95),
                        "zp_price" to if (seatClass == "yw") money(price) else "--",
                        "xp_price" to money(price * 1.05)
                    ) else null
                )
            }
        }.filterKeys { it != "yz" || rates.getValue(train.type).containsKey("yz") }
        return mapOf(
            "trainno" to train.number,
            "type" to train.type,
            "departuretime" to clock(from.departure),
            "arrivaltime" to clock(to.arrival),
            "departstation" to from.station,
            "terminalstation" to to.station,
            "costtime" to "${minutes / 60}小时${minutes % 60}分"
        ) + seats
    }

    /** Fares are rounded to half a yuan. */
    private fun money(price: Double) = ((price * 2).roundToInt() / 2.0).toString()
}
