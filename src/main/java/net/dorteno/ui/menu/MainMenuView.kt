/*
 * Declares the one view command the presenter calls; under AddToEndSingleStrategy only the latest
 * setInProgress is kept for replay to a reattached view.
 */
package net.dorteno.ui.menu

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface MainMenuView : MvpView {

    fun setInProgress(progress: Boolean)
}
