/*
 * Gives Moxy a new MainMenuView$$State to act as MainMenuPresenter's viewState.
 */
package net.dorteno.ui.menu

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `MainMenuPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = `MainMenuView$$State`()
}
