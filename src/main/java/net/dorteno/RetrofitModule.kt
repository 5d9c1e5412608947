/*
 * Supplies the app-wide RestApiService as a Dagger singleton, built by Retrofit with Gson
 * conversion over an OkHttp client.
 */
package net.dorteno

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import net.dorteno.core.ApiInterceptor
import net.dorteno.core.RestApiService

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
class RetrofitModule {
    /**
     * Every call gets 15-second connect, read and write timeouts and passes through
     * ApiInterceptor. The base URL is the plain concatenation of apiSchema and API_DOMAIN.
     */
    @Provides @Singleton
    internal fun provideRestService(): RestApiService {
        return Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).addInterceptor(ApiInterceptor()).build())
                .baseUrl(DortenoApp.apiSchema + BuildConfig.API_DOMAIN).build()
                .create(RestApiService::class.java)
    }
}
