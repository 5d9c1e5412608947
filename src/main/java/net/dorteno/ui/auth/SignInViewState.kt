/*
 * Stands between a sign-in presenter and its attached screens: each call is wrapped in a command
 * object, passed through the queue's strategy, and then forwarded to every attached view. The
 * command is queued before the view check, so a screen that attaches later still receives the
 * latest progress, error or success command. The inner command classes keep the arguments needed
 * to replay a call.
 */
package net.dorteno.ui.auth

import android.support.annotation.StringRes

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy

class `SignInView$$State` : MvpViewState<SignInView>(), SignInView {

    override fun showProgress() {
        val command = ShowProgressCommand()
        // beforeApply runs AddToEndSingleStrategy, which drops any earlier command of the same
        // kind and appends this one, so only the newest is kept for replay.
        mViewCommands.beforeApply(command)

        // With no views attached the call returns here, and the command stays queued for the next
        // view that attaches.
        if (mViews == null || mViews.isEmpty())
            return

        for (view in mViews) {
            view.showProgress()
        }

        mViewCommands.afterApply(command)
    }

    override fun hideProgress() {
        val command = HideProgressCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty())
            return

        for (view in mViews) {
            view.hideProgress()
        }

        mViewCommands.afterApply(command)
    }

    override fun setLoginError(@StringRes msg: Int) {
        // The string resource id is stored in the command so that a replayed error shows the same
        // message.
        val command = SetLoginErrorCommand(msg)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty())
            return

        for (view in mViews) {
            view.setLoginError(msg)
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

    inner class ShowProgressCommand : ViewCommand<SignInView>("showProgress", AddToEndSingleStrategy::class.java) {

        override fun apply(view: SignInView) {
            view.showProgress()
        }
    }

    inner class HideProgressCommand : ViewCommand<SignInView>("hideProgress", AddToEndSingleStrategy::class.java) {

        override fun apply(view: SignInView) {
            view.hideProgress()
        }
    }

    inner class SetLoginErrorCommand(@JvmField val msg: Int) : ViewCommand<SignInView>("setLoginError", AddToEndSingleStrategy::class.java) {

        override fun apply(view: SignInView) {
            view.setLoginError(msg)
        }
    }

    inner class OnLoginSuccessCommand : ViewCommand<SignInView>("onLoginSuccess", AddToEndSingleStrategy::class.java) {

        override fun apply(view: SignInView) {
            view.onLoginSuccess()
        }
    }
}
