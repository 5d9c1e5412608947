package net.dorteno.ui.reader

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

/**
 * AddToEndSingle keeps only the latest call of each command, so a re-attached view gets the last
 * URL and progress state.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface ReaderView : MvpView {

    fun loadUrl(target: String)

    fun setInProgress(progress: Boolean)
}
