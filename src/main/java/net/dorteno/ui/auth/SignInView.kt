/*
 * Declares the commands a sign-in presenter can send to its screen; each command replaces any
 * earlier one of its kind in the replay queue.
 */
package net.dorteno.ui.auth

import android.support.annotation.StringRes

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface SignInView : MvpView {
    fun showProgress()
    fun hideProgress()
    fun setLoginError(@StringRes msg: Int)
    fun onLoginSuccess()
}
