/*
 * Builds Retrofit service proxies for two hosts chosen by an integer type. Each createService call
 * gets its own OkHttp client. That client's interceptors run in the order they were added: common
 * request parameters first, then BASIC logging, then an interceptor that buffers and rewraps the
 * response body. Subclasses must supply configureClient, which receives the builder after these
 * defaults are set. They may also override getCommonParams to change the parameters sent.
 */
package unnamed

import android.annotation.SuppressLint
import com.iootg.dffgc.TYKHCPLL
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.HashMap
import java.util.concurrent.TimeUnit

abstract class HttpApi {

    companion object {
        /**
         * Used for both the connect and read timeouts; other timeouts keep OkHttp's defaults
         * unless configureClient sets them.
         */
        const val TIMEOUT_SECONDS = 20

        const val BASE_URL = 1
        const val LIUPAI_URL = 2
    }


    /**
     * Built anew on each createService call; the common params map is built for each request, so
     * reqtime is the time the request is sent.
     */
    private fun buildOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val logInterceptor = HttpLoggingInterceptor()
        logInterceptor.level = HttpLoggingInterceptor.Level.BASIC

        builder.addInterceptor { chain -> CommonParamsInterceptor(getCommonParams()).intercept(chain) }
            .addInterceptor(logInterceptor)
            .addInterceptor(responseInterceptor)
            .connectTimeout(TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)

        // This runs after the defaults, so interceptors added here run after responseInterceptor,
        // and any timeout set here replaces TIMEOUT_SECONDS.
        configureClient(builder)
        return builder.build()
    }

    private fun resolveHost(urlType: Int): String {
        // Any other urlType leaves host unset, so returning it throws. The system properties
        // api.weather.url and api.train.url point the two hosts elsewhere, such as a local stand-in.
        lateinit var host: String
        when (urlType) {
            BASE_URL -> host = System.getProperty("api.weather.url", "https://app-api.example/")
            LIUPAI_URL -> host = System.getProperty("api.train.url", "https://hc.api.6api.net/")
        }
        return host
    }


    abstract fun configureClient(builder: OkHttpClient.Builder)


    /**
     * The version name must contain only digits and dots, so 1.8.0 becomes 180; any other
     * character makes parseInt throw NumberFormatException while the request is being built.
     */
    open fun getCommonParams(): Map<String, Any?>? {
        val map: MutableMap<String, Any?> = HashMap()
        //BRAND(手机品牌)
        val brand = DeviceUtils.getManufacturer().lowercase()
        //REQTIME(发起请求时间点,单位毫秒)
        val requestTime = System.currentTimeMillis()
        //版本号 不省略 格式:180
        val appVersion = Integer.parseInt(AppUtils.getAppVersionName().replace(".", ""))
        //发起请求时手机的IMEI
        val requestIMEI = ""
        map["brand"] = brand
        map["reqtime"] = requestTime
        map["reqAppSource"] = "tyzkhcp"
        map["appver"] = appVersion
        map["reqimei"] = requestIMEI
        map["channel"] = ChannelHelper.getChannelCode(TYKHCPLL.getChannel())
        return map
    }

    @SuppressLint("BinaryOperationInTimber")
    val responseInterceptor = Interceptor { chain ->//读取响应内容后重新包装为新的响应体
        val originResponse = chain.proceed(chain.request())
        val responseBody: ResponseBody? = originResponse.body
        val mediaType: MediaType? = responseBody?.contentType()
        // string() reads the whole body into memory and closes it, so the response is rebuilt with
        // a new body from the same text and content type; without this the converter could not
        // read the body again.
        val retStr: String? = responseBody?.string() //响应数据

        val newResponseBody: ResponseBody? =
            if (retStr != null) retStr.toResponseBody(
                mediaType
            ) else null
        originResponse.newBuilder().body(newResponseBody).build()
    }

    /**
     * For example, createService(Api::class.java, BASE_URL) builds a new client and Retrofit on
     * every call; Retrofit requires the base URL to end with a slash, so an overriding system
     * property must keep it.
     */
    fun <S> createService(serviceClass: Class<S>, urlType: Int): S {
        val retrofit = Retrofit.Builder()
            .client(buildOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(resolveHost(urlType))
            .build()
        return retrofit.create(serviceClass)
    }
}
