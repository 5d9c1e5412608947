/*
 * Single view callback the presenter fires after storing refreshed user data; one-execution
 * strategy marks it for single delivery.
 */
package net.dorteno.ui.profile

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

@StateStrategyType(value = OneExecutionStateStrategy::class)
interface ProfileView: MvpView {
    fun onUserUpdated()
}
