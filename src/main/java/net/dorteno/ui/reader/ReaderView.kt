package net.dorteno.ui.reader

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

/**
 * AddToEndSingle keeps only the latest progress state for a re-attached view; a load reaches a view
 * once, so a recreated view keeps the page it restored.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface ReaderView : MvpView {

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun loadUrl(target: String)

    fun setInProgress(progress: Boolean)
}
