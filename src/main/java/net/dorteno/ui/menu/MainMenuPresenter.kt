/*
 * Fetches a random fanfic and opens its reading page. openRandomFic turns progress on through
 * viewState and enqueues the API call with this presenter as the Retrofit callback. onResponse
 * opens /readfic/{id} on MainActivity.instance only when both the body and its data are present,
 * and both callbacks turn progress off.
 */
package net.dorteno.ui.menu

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter

import net.dorteno.DortenoApp
import net.dorteno.core.models.FanficInfo
import net.dorteno.core.models.ResultWrapper
import net.dorteno.ui.MainActivity
import net.dorteno.ui.NavigationHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@InjectViewState
class MainMenuPresenter : MvpPresenter<MainMenuView>(), Callback<ResultWrapper<FanficInfo>> {

    fun openRandomFic() {
        viewState.setInProgress(true)
        DortenoApp.graph.apiService.getRandomFic().enqueue(this)
    }

    override fun onResponse(call: Call<ResultWrapper<FanficInfo>>?, response: Response<ResultWrapper<FanficInfo>>?) {
        // Retrofit's body() is null for unsuccessful HTTP responses, so such errors open nothing
        // and fall through to the progress reset.
        val body = response?.body()
        body?.let {
            it.data?.let { fanfic ->
                NavigationHelper.openUrl(MainActivity.instance, "/readfic/${fanfic.id}")
            }
        }
        viewState.setInProgress(false)
    }

    override fun onFailure(call: Call<ResultWrapper<FanficInfo>>?, t: Throwable?) {
        viewState.setInProgress(false)
    }
}
