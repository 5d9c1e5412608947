/*
 * Stands between a presenter and its WebFragmentView instances. Each call is wrapped in a command,
 * recorded through mViewCommands, forwarded to every attached view, then reported as applied. Each
 * command carries its strategy, so a recreated view gets only the last progress state, while a URL
 * load is delivered once.
 */
package net.dorteno.ui.web

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy

class `WebFragmentView$$State` : MvpViewState<WebFragmentView>(), WebFragmentView {
    override fun loadUrl(target: String) {
        val command = LoadUrlCommand(target)
        mViewCommands.beforeApply(command)

        // With no view attached, the method returns before afterApply. The command then stays as
        // beforeApply recorded it, waiting for the next view that attaches.
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        mViews.forEach {
            it.loadUrl(target)
        }

        mViewCommands.afterApply(command)
    }

    override fun setInProgress(progress: Boolean) {
        val command = SetInProgressCommand(progress)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        mViews.forEach {
            it.setInProgress(progress)
        }

        mViewCommands.afterApply(command)
    }

    inner class LoadUrlCommand(val target: String) :
            ViewCommand<WebFragmentView>("loadUrl", OneExecutionStateStrategy::class.java) {
        override fun apply(view: WebFragmentView) {
            view.loadUrl(target)
        }
    }

    inner class SetInProgressCommand(val progress: Boolean) :
            ViewCommand<WebFragmentView>("setInProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: WebFragmentView) {
            view.setInProgress(progress)
        }
    }
}
