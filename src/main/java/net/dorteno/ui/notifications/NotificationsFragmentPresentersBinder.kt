/*
 * Tells Moxy how to supply the fragment's single presenter. getPresenterFields returns one field
 * description, providePresenter builds a NotificationsPresenter, and bind writes the presenter the
 * library hands back into the fragment's presenter property.
 */
package net.dorteno.ui.notifications

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

/**
 * Helper class to build [NotificationsPresenter] presenter.
 */
open class `NotificationsFragment$$PresentersBinder`: PresenterBinder<NotificationsFragment>() {
    /**
     * Declares the one presenter field to inject into the fragment.
     */
    override fun getPresenterFields(): MutableList<PresenterField<NotificationsFragment>> {
        // A fresh list and a fresh field object are built on every call.
        val list: MutableList<PresenterField<NotificationsFragment>> = mutableListOf()
        list.add(presenterBinder())
        return list
    }

    /**
     * LOCAL with a null tag scopes the presenter to this fragment rather than sharing it with
     * other views.
     */
    open inner class presenterBinder: PresenterField<NotificationsFragment>("presenter", PresenterType.LOCAL, null, NotificationsPresenter::class.java) {
        /**
         * The string "presenter" passed to the field matches the property written here.
         */
        override fun bind(target: NotificationsFragment, presenter: MvpPresenter<*>) {
            // The cast holds because providePresenter always returns a NotificationsPresenter.
            target.presenter = presenter as NotificationsPresenter
        }

        /**
         * Builds a new presenter on each call; this class keeps no instance.
         */
        override fun providePresenter(target: NotificationsFragment): MvpPresenter<*> {
            return NotificationsPresenter()
        }
    }
}
