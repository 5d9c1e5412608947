/*
 * Stands between MainMenuPresenter and its views: each setInProgress becomes a
 * SetInProgressCommand recorded in mViewCommands, then is forwarded to every attached view.
 */
package net.dorteno.ui.menu

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy

class `MainMenuView$$State` : MvpViewState<MainMenuView>(), MainMenuView {

    inner class SetInProgressCommand(val progress: Boolean) : ViewCommand<MainMenuView>("setInProgress", AddToEndSingleStrategy::class.java) {

        override fun apply(t: MainMenuView) = t.setInProgress(progress)
    }

    override fun setInProgress(progress: Boolean) {
        val command = SetInProgressCommand(progress)
        mViewCommands.beforeApply(command)
        // With no views attached, the command stays recorded by beforeApply for later replay, and
        // afterApply is skipped.
        if (mViews == null || mViews.isEmpty())
            return
        for (view in mViews)
            view.setInProgress(progress)
        mViewCommands.afterApply(command)
    }
}
