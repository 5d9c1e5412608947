/*
 * Records every NotificationsView call as a command and forwards it to each attached view, so a
 * view that attaches later gets the last state replayed. Because each command uses
 * AddToEndSingleStrategy, only the latest command of each kind is kept, e.g. one list, one
 * progress flag and one message.
 */
package net.dorteno.ui.notifications

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy

import net.dorteno.core.models.EventNotification

/**
 * State of view for [NotificationsFragment]
 */
open class `NotificationsView$$State` : MvpViewState<NotificationsView>(), NotificationsView {

    override fun updateDataset(dataset: List<EventNotification>) {
        val command = UpdateDatasetCommand(dataset)
        // The command is stored before the views are checked, so it is kept even when no view is
        // attached and the method returns early.
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return
        for (view in mViews) view.updateDataset(dataset)

        // afterApply runs only when at least one view received the call.
        mViewCommands.afterApply(command)
    }

    override fun setProgress(progress: Boolean) {
        val command = SetProgressCommand(progress)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return
        for (view in mViews) view.setProgress(progress)

        mViewCommands.afterApply(command)
    }

    override fun setMessage(message: Int) {
        val command = SetMessageCommand(message)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return
        for (view in mViews) view.setMessage(message)

        mViewCommands.afterApply(command)
    }

    open inner class UpdateDatasetCommand(@JvmField val dataset: List<EventNotification>) :
            ViewCommand<NotificationsView>("updateDataset",
                    AddToEndSingleStrategy::class.java) {
        /**
         * apply replays the stored list on a view that attaches later.
         */
        override fun apply(view: NotificationsView) { view.updateDataset(dataset) }
    }

    open inner class SetProgressCommand(@JvmField val progress: Boolean) :
            ViewCommand<NotificationsView>("setProgress",
                    AddToEndSingleStrategy::class.java) {
        override fun apply(view: NotificationsView) { view.setProgress(progress) }
    }

    open inner class SetMessageCommand(@JvmField val message: Int) :
            ViewCommand<NotificationsView>("setMessage",
                    AddToEndSingleStrategy::class.java) {
        override fun apply(view: NotificationsView) { view.setMessage(message) }
    }
}
