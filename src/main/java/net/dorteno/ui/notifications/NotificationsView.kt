package net.dorteno.ui.notifications

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

import net.dorteno.core.models.EventNotification

/**
 * Interface for notifications view in MVP interpretation.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface NotificationsView : MvpView {

    /**
     * Update data set
     * @param dataset New data set
     */
    fun updateDataset(dataset: List<EventNotification>)

    /**
     * Control [NotificationsFragment] progress
     * @param progress Progress flag
     */
    fun setProgress(progress: Boolean)

    /**
     * Show message
     * @param message Message resource
     */
    fun setMessage(message: Int)
}
