/*
 * Implements ProfileView as a relay between the presenter and its views. Each onUserUpdated call
 * is wrapped in a command and passed through the command queue's before and after hooks. Between
 * those hooks, the call is forwarded to every view currently attached.
 */
package net.dorteno.ui.profile

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy

class `ProfileView$$State` : MvpViewState<ProfileView>(), ProfileView {
    override fun onUserUpdated() {
        val command = OnUserUpdatedCommand()
        this.mViewCommands.beforeApply(command)
        val views = this.mViews
        // With no attached view it returns after beforeApply and skips afterApply.
        if (views == null || views.isEmpty()) {
            return
        }
        val iterator = views.iterator()
        while (iterator.hasNext()) {
            val view = iterator.next()
            view.onUserUpdated()
        }
        this.mViewCommands.afterApply(command)
    }

    /**
     * apply repeats the live call for a single view, for use when queued commands are applied.
     */
    inner class OnUserUpdatedCommand : ViewCommand<ProfileView>("onUserUpdated", OneExecutionStateStrategy::class.java) {
        override fun apply(view: ProfileView) {
            view.onUserUpdated()
        }
    }
}
