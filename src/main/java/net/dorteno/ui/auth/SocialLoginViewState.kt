/*
 * Relays SocialLoginPresenter calls to attached screens while keeping a replay queue: each call
 * becomes a command, passes through the queue's strategy, and then runs on every attached view. A
 * view that attaches later receives the queued commands, so a recreated activity gets back its
 * progress flag and the last URL.
 */
package net.dorteno.ui.auth

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy

class `SocialLoginView$$State` : MvpViewState<SocialLoginView>(), SocialLoginView {

    override fun setInProgress(progress: Boolean) {
        val command = SetInProgressCommand(progress)
        // Under AddToEndSingleStrategy an earlier setInProgress command is removed and this one is
        // appended, so only the latest flag is replayed.
        mViewCommands.beforeApply(command)

        // With no views attached the method returns here, and the command is already queued.
        if (mViews == null || mViews.isEmpty())
            return

        for (view in mViews) {
            view.setInProgress(progress)
        }

        mViewCommands.afterApply(command)
    }

    override fun loadUrl(url: String) {
        // The URL is stored so that a replay reloads the same page into a new WebView.
        val command = LoadUrlCommand(url)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty())
            return

        for (view in mViews) {
            view.loadUrl(url)
        }

        mViewCommands.afterApply(command)
    }

    override fun onLoginSuccess() {
        val command = OnLoginSuccessCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty())
            return

        for (view in mViews) {
            view.onLoginSuccess()
        }

        mViewCommands.afterApply(command)
    }

    override fun onLoginFailed() {
        val command = OnLoginFailedCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty())
            return

        for (view in mViews) {
            view.onLoginFailed()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Arguments are kept as fields so that apply can repeat the call with the same values.
     */
    inner class SetInProgressCommand(@JvmField val progress: Boolean) : ViewCommand<SocialLoginView>("setInProgress", AddToEndSingleStrategy::class.java) {

        override fun apply(view: SocialLoginView) {
            view.setInProgress(progress)
        }
    }

    inner class LoadUrlCommand(@JvmField val url: String) : ViewCommand<SocialLoginView>("loadUrl", AddToEndSingleStrategy::class.java) {

        override fun apply(view: SocialLoginView) {
            view.loadUrl(url)
        }
    }

    inner class OnLoginSuccessCommand : ViewCommand<SocialLoginView>("onLoginSuccess", AddToEndSingleStrategy::class.java) {

        override fun apply(view: SocialLoginView) {
            view.onLoginSuccess()
        }
    }

    inner class OnLoginFailedCommand : ViewCommand<SocialLoginView>("onLoginFailed", AddToEndSingleStrategy::class.java) {

        override fun apply(view: SocialLoginView) {
            view.onLoginFailed()
        }
    }
}
