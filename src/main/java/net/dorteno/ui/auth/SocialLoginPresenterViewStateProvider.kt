/*
 * Gives Moxy a new SocialLoginView state object each time the presenter's view state is requested.
 */
package net.dorteno.ui.auth

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `SocialLoginPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = `SocialLoginView$$State`()
}
