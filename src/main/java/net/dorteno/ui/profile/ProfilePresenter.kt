/*
 * Profile-screen presenter that signs the user out and refreshes the stored user profile.
 * updateUserInfo enqueues the self-info request with the presenter itself as the Retrofit
 * callback. A successful response's data is copied into dataStorage, and then the view is told
 * through viewState.
 */
package net.dorteno.ui.profile

import android.os.Build
import android.webkit.CookieManager

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter

import net.dorteno.DortenoApp
import net.dorteno.core.models.ResultWrapper
import net.dorteno.core.models.UserInfo
import net.dorteno.ui.MainActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@InjectViewState
class ProfilePresenter : MvpPresenter<ProfileView>(), Callback<ResultWrapper<UserInfo>> {
  /**
   * Stored data, cache and cookies are all cleared before MainActivity switches to the
   * unauthorized state, so that state starts from nothing left by the old session.
   */
  fun logout() {
    DortenoApp.graph.dataStorage.clear()
    DortenoApp.graph.dataCache.clear()

    val cookieManager = CookieManager.getInstance()
    // The callback form removeAllCookies exists from API 21; older releases use the synchronous
    // removeAllCookie.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      cookieManager.removeAllCookies {}
    else
      cookieManager.removeAllCookie()

    MainActivity.instance?.setNotAuthorized()
  }

  fun updateUserInfo() {
    DortenoApp.graph.apiService.getSelfInfo().enqueue(this)
  }

  override fun onFailure(call: Call<ResultWrapper<UserInfo>>?, t: Throwable?) {
    t?.printStackTrace()
  }

  override fun onResponse(call: Call<ResultWrapper<UserInfo>>?, response: Response<ResultWrapper<UserInfo>>?) {
    // Failed responses or a null body or data are dropped without notifying the view; network
    // errors only print a stack trace.
    if (response?.isSuccessful == true)
      response.body()?.data?.let {
        DortenoApp.graph.dataStorage.run {
          userId = it.id
          userNickname = it.nickname
          userAvatarPath = it.avatar_path
          // Multiplies by 1000 to get the milliseconds that date() in ProfileMenu expects. A null
          // premium stays null, so the menu shows the plain premium label.
          userPremium = it.premium?.times(1000)
          userBackgroundPath = it.background_path

          viewState.onUserUpdated()
        }
      }

  }
}
