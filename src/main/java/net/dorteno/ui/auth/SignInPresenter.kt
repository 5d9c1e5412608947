/*
 * Runs login in two requests, reporting every outcome to the view through viewState. signIn posts
 * the credentials. On success, onResponse takes cookies from the set-cookie headers and stores
 * them in dataStorage, then calls onPostLogin. onPostLogin fetches the user's own profile with
 * ProfileDataCallback, saves its fields and calls onLoginSuccess. A failure in the profile step
 * clears dataStorage. The fragment also calls onPostLogin directly after a social login.
 */
package net.dorteno.ui.auth

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import net.dorteno.DortenoApp
import net.dorteno.R
import net.dorteno.between
import net.dorteno.core.models.LoginResult
import net.dorteno.core.models.ResultWrapper
import net.dorteno.core.models.UserInfo
import net.dorteno.stringResId
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@InjectViewState
class SignInPresenter : MvpPresenter<SignInView>(), Callback<LoginResult> {

    fun signIn(username: String, password: String) {
        // Clears the message from a previous attempt before the new request starts.
        viewState.setLoginError(0)
        viewState.showProgress()
        // This presenter is the callback, so the result arrives later in onResponse or onFailure.
        DortenoApp.graph.apiService.signIn(username, password).enqueue(this)
    }

    override fun onFailure(call: Call<LoginResult>?, t: Throwable?) {
        t?.printStackTrace()
        viewState.hideProgress()
        viewState.setLoginError(t.stringResId)
    }

    override fun onResponse(call: Call<LoginResult>?, response: Response<LoginResult>?) {
        viewState.hideProgress()
        // msg is a string resource id; the stored-cookie branch returns early, so setLoginError is
        // skipped on success.
        val msg = when {
            response?.isSuccessful == true -> {
                val body = response.body()
                when {
                    body?.result == true -> {
                        // values returns every set-cookie header, since a response can carry
                        // several.
                        val cookies = response.headers().values("set-cookie")
                        // Uses the first header that starts with PHPSESSID and keeps the text
                        // between '=' and ';', trimmed; for "PHPSESSID=abc; path=/" that is "abc".
                        // No such header leaves null.
                        val phpsessid = cookies
                                .firstOrNull { it.startsWith("PHPSESSID") }
                                ?.between('=',';')?.trim()
                        val remme = cookies
                                .firstOrNull { it.startsWith("remme2") }
                                ?.between('=',';')?.trim()
                        // Only the remme2 cookie decides success; phpsessid is stored even when it
                        // is null.
                        if (remme != null) {
                            val dataStorage = DortenoApp.graph.dataStorage
                            dataStorage.phpsessid = phpsessid
                            dataStorage.remme2 = remme
                            onPostLogin()
                            return
                        } else {
                            R.string.error_server_response
                        }
                    }
                    else -> {
                        // A missing reason counts as a malformed server response, and an
                        // unrecognised reason gets the generic error.
                        val reason = body?.reason
                        when (reason) {
                            null -> R.string.error_server_response
                            LoginResult.REASON_INVALID_CREDENTIALS -> R.string.error_invalid_credentials
                            LoginResult.REASON_TOO_MANY_ATTEMPTS -> R.string.error_too_many_attempts
                            LoginResult.REASON_DELETED -> R.string.error_profile_deleted
                            else -> R.string.error_occurred
                        }
                    }
                }
            }
            else -> R.string.error_occurred
        }
        viewState.setLoginError(msg)
    }

    fun onPostLogin() {
        // Shown again because onResponse hid it before calling here.
        viewState.showProgress()
        DortenoApp.graph.apiService.getSelfInfo().enqueue(ProfileDataCallback())
    }

    inner class ProfileDataCallback : Callback<ResultWrapper<UserInfo>> {

        override fun onFailure(call: Call<ResultWrapper<UserInfo>>?, t: Throwable?) {
            t?.printStackTrace()
            viewState.hideProgress()
            viewState.setLoginError(t.stringResId)
            // On the password path, dataStorage already holds the cookies saved in onResponse, so
            // they are cleared along with the failed login.
            DortenoApp.graph.dataStorage.clear()
        }

        override fun onResponse(call: Call<ResultWrapper<UserInfo>>?,
                                response: Response<ResultWrapper<UserInfo>>?) {
            viewState.hideProgress()
            val body = response?.body()
            val userInfo = body?.data
            when {
                // All three must hold. A 2xx response with no body or no data falls to the next
                // branch and is reported as a bad server response.
                response?.isSuccessful == true && body != null && userInfo != null -> {
                    DortenoApp.graph.dataStorage.apply {
                        this.userId = userInfo.id
                        this.userNickname = userInfo.nickname
                        this.userAvatarPath = userInfo.avatar_path
                        // Multiplied by 1000, so 1500000000 is stored as 1500000000000; null stays
                        // null.
                        this.userPremium = userInfo.premium?.times(1000)
                        this.userBackgroundPath = userInfo.background_path
                    }
                    viewState.onLoginSuccess()
                }
                response?.isSuccessful == true -> {
                    DortenoApp.graph.dataStorage.clear()
                    viewState.setLoginError(R.string.error_server_response)
                }
                else -> {
                    DortenoApp.graph.dataStorage.clear()
                    viewState.setLoginError(R.string.error_occurred)
                }
            }
        }
    }
}
