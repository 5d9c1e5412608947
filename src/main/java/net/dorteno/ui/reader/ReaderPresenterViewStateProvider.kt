/*
 * Gives ReaderPresenter a ReaderView$$State, so its viewState calls pass through that command
 * queue.
 */
package net.dorteno.ui.reader

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `ReaderPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = `ReaderView$$State`()
}
