/*
 * Adds the stored session cookies to each outgoing HTTP request while the data storage holds both
 * values; otherwise the request goes out unchanged.
 */
package net.dorteno.core

import net.dorteno.DortenoApp
import okhttp3.Interceptor
import okhttp3.Response

class ApiInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val db = DortenoApp.graph.dataStorage
        return if (db.isAuthorized()) {
            // Each value gets its own cookie header on a rebuilt copy of the request.
            val request = chain.request()
                .newBuilder()
                .addHeader("cookie", "PHPSESSID=${db.phpsessid}")
                .addHeader("cookie", "remme2=${db.remme2}")
                .build()
            chain.proceed(request)
        } else chain.proceed(chain.request())
    }
}
