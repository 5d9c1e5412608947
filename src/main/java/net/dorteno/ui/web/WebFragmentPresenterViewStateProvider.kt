/*
 * Supplies a new recording view state for WebFragmentView each time a presenter asks for one.
 */
package net.dorteno.ui.web

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `WebFragmentPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `WebFragmentView$$State`()
    }
}
