/*
 * Declares the Retrofit endpoints: a form-encoded login POST and three GETs under /app-api for a
 * random fanfic, event notifications and the current user's info. Each returns a Call that the
 * caller must execute or enqueue.
 */
package net.dorteno.core

import net.dorteno.core.models.EventNotification
import net.dorteno.core.models.FanficInfo
import net.dorteno.core.models.LoginResult
import net.dorteno.core.models.ResultWrapper
import net.dorteno.core.models.UserInfo

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface RestApiService {
    /**
     * Sends login, password and remember as form fields. When the caller omits remember, it is
     * sent as "on".
     */
    @FormUrlEncoded
    @POST("/login_check")
    fun signIn(@Field("login") login: String, @Field("password") password: String, @Field("remember") remember: String = "on"): Call<LoginResult>

    @GET("/app-api/fanfics/random")
    fun getRandomFic(): Call<ResultWrapper<FanficInfo>>

    @GET("/app-api/notifications")
    fun getEventNotifications(): Call<ResultWrapper<List<EventNotification>>>

    @GET("/app-api/user/info")
    fun getSelfInfo(): Call<ResultWrapper<UserInfo>>
}
