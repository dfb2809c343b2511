/*
 * Declares the Retrofit call that queries trains between two stations on a date. Its answer is
 * decoded into a status, a message and a result holding the train list. TicketApiBuilder adds no
 * client settings and passes urlType to createService. queryTrains suspends, so it must be called
 * from a coroutine.
 */
package com.braroren.aasef.zxdetails

import com.weather.app.zxdetails.model.TrainTicketBean
import okhttp3.OkHttpClient
import retrofit2.http.GET
import retrofit2.http.Query
import unnamed.HttpApi

data class TrainQueryResult(val list: List<TrainTicketBean>)

class TrainQueryResponse(val status: Int, val msg: String?, val result: TrainQueryResult)

interface TicketService {
    /** The trains from start to end on date (yyyy-MM-dd); ishigh 1 asks for high-speed trains only. */
    @GET("train/query")
    suspend fun queryTrains(
        @Query("appkey") appkey: String,
        @Query("start") start: String,
        @Query("end") end: String,
        @Query("ishigh") ishigh: Int,
        @Query("date") date: String
    ): TrainQueryResponse
}

class TicketApiBuilder(private val urlType: Int) : HttpApi() {
    override fun configureClient(builder: OkHttpClient.Builder) {}

    fun build(): TicketService = createService(TicketService::class.java, urlType)
}
