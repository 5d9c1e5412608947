package net.dorteno.ui.web

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

/**
 * Only the latest call of each method is kept for replay; a load reaches a view once, so a
 * recreated view keeps the page it restored.
 */
@StateStrategyType(value = AddToEndSingleStrategy::class)
interface WebFragmentView : MvpView {
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun loadUrl(target: String)
    fun setInProgress(progress: Boolean)
}
