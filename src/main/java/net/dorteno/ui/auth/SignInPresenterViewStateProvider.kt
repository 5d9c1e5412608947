/*
 * Gives Moxy a new SignInView$$State, which SignInPresenter's viewState uses to reach the view.
 */
package net.dorteno.ui.auth

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `SignInPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = `SignInView$$State`()
}
