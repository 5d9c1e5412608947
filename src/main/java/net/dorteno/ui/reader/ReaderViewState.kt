/*
 * Records each ReaderView call as a command in mViewCommands and then forwards it to every
 * attached view. Each command's strategy decides what stays queued.
 */
package net.dorteno.ui.reader

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy

class `ReaderView$$State` : MvpViewState<ReaderView>(), ReaderView {
    override fun loadUrl(target: String) {
        val command = LoadUrlCommand(target)
        mViewCommands.beforeApply(command)
        // With no attached views the method returns before afterApply, so the command stays as
        // beforeApply recorded it, ready for a view that attaches later.
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (it in mViews) {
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
        for (it in mViews) {
            it.setInProgress(progress)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * AddToEndSingle keeps only the latest progress command. For example, true followed by false
     * leaves only false to replay.
     */
    inner class SetInProgressCommand(@JvmField val progress: Boolean)
        : ViewCommand<ReaderView>("setInProgress", AddToEndSingleStrategy::class.java) {
        override fun apply(view: ReaderView) {
            view.setInProgress(progress)
        }
    }

    /**
     * OneExecution drops the load once afterApply runs, so a re-attached view never reloads it.
     */
    inner class LoadUrlCommand(@JvmField val target: String)
        : ViewCommand<ReaderView>("loadUrl", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ReaderView) {
            view.loadUrl(target)
        }
    }
}
