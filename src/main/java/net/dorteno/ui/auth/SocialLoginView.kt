/*
 * Declares what the social sign-in presenter can ask of its screen; each command replaces an
 * earlier one of its kind for replay.
 */
package net.dorteno.ui.auth

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface SocialLoginView : MvpView {
    fun setInProgress(progress: Boolean)
    fun loadUrl(url: String)
    fun onLoginSuccess()
    fun onLoginFailed()
}
