/*
 * Rewrites each outgoing request so that its URL carries every entry of params as a query
 * parameter, then passes it on down the chain.
 */
package unnamed

import okhttp3.Interceptor
import okhttp3.Response

/** Adds the common parameters to every request's query. */
class CommonParamsInterceptor(private val params: Map<String, Any?>?) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.newBuilder()
        // A null map adds nothing, and parameters already on the URL with the same name are kept
        // alongside these.
        params?.forEach { (key, value) -> url.addQueryParameter(key, value?.toString()) }
        return chain.proceed(request.newBuilder().url(url.build()).build())
    }
}
