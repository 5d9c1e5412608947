/*
 * Loads notifications from the API asynchronously, acting as its own Retrofit callback, and
 * reports to the view only through viewState. update turns progress on, and both the response and
 * the failure path turn it off.
 */
package net.dorteno.ui.notifications

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter

import net.dorteno.DortenoApp
import net.dorteno.R
import net.dorteno.stringResId
import net.dorteno.core.CacheHelper
import net.dorteno.core.models.EventNotification
import net.dorteno.core.models.ResultWrapper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * [NotificationsFragment] presenter
 */
@InjectViewState
class NotificationsPresenter: MvpPresenter<NotificationsView>(), Callback<ResultWrapper<List<EventNotification>>> {

    /**
     * Update notifications list
     */
    fun update() {
        viewState.setProgress(true)

        DortenoApp.graph.apiService.getEventNotifications().enqueue(this)
    }

    // Retrofit callback

    override fun onResponse(call: Call<ResultWrapper<List<EventNotification>>>?, response: Response<ResultWrapper<List<EventNotification>>>?) {
        // A non-success status, a null body or null data each end as error_occurred.
        if (response != null && response.isSuccessful) {
            val body = response.body()
            if (body != null) {
                val data: List<EventNotification>? = body.data
                if (data != null) {
                    // The dataset is pushed before setMessage so the fragment's empty check sees
                    // the new rows: an empty list leaves zero rows and shows no_notifications in
                    // the placeholder. The same list is then written to the cache that seeds the
                    // fragment.
                    viewState.updateDataset(data)
                    DortenoApp.graph.dataCache.putMultipleObjects(
                            CacheHelper.TABLE_NOTIFICATIONS, data)

                    if (data.isEmpty()) viewState.setMessage(R.string.no_notifications)
                    else viewState.setMessage(0)
                } else viewState.setMessage(R.string.error_occurred)
            } else viewState.setMessage(R.string.error_occurred)
        } else viewState.setMessage(R.string.error_occurred)
        viewState.setProgress(false)
    }

    override fun onFailure(call: Call<ResultWrapper<List<EventNotification>>>?, t: Throwable?) {
        viewState.setProgress(false)
        viewState.setMessage(t.stringResId)
    }
}
