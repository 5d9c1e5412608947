package net.dorteno.ui.web

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

/**
 * Only the latest call of each method is kept for replay.
 */
@StateStrategyType(value = AddToEndSingleStrategy::class)
interface WebFragmentView : MvpView {
    fun loadUrl(target: String)
    fun setInProgress(progress: Boolean)
}
