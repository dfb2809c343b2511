/*
 * Declares the weather query as a form-encoded POST whose headers and fields come from maps the
 * caller builds. The answer is decoded into a code, a message and a nullable WeatherResponse.
 * ApiFactory builds the service through createService with its urlType.
 */
package unnamed

import com.weather.app.main.bean.WeatherResponse
import okhttp3.OkHttpClient
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.POST

class ApiResponse<T>(val code: Int, val msg: String?, val data: T?)

interface WeatherService {
    @FormUrlEncoded
    @POST("weather/query")
    suspend fun getWeather(
        @HeaderMap headers: MutableMap<String, String>,
        @FieldMap params: MutableMap<String, String>
    ): ApiResponse<WeatherResponse>
}

class ApiFactory(private val urlType: Int) : HttpApi() {
    override fun configureClient(builder: OkHttpClient.Builder) {}

    fun create(): WeatherService = createService(WeatherService::class.java, urlType)
}
