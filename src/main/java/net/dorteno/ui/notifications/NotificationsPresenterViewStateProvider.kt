package net.dorteno.ui.notifications

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

/**
 * Helper class to provide [NotificationsPresenter] view state instance.
 */
open class `NotificationsPresenter$$ViewStateProvider`: ViewStateProvider() {
    /**
     * The presenter's viewState is this object, which records commands and forwards them to the
     * attached fragments.
     */
    override fun getViewState(): MvpViewState<out MvpView> = `NotificationsView$$State`()
}
