/*
 * Tells Moxy that ReaderActivity has one presenter field, named "presenter", of LOCAL type and
 * class ReaderPresenter. Moxy calls providePresenter to create a new ReaderPresenter and bind to
 * assign it to the activity's property.
 */
package net.dorteno.ui.reader

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

/**
 * Help class for Moxy presenters injection to view.
 */
class `ReaderActivity$$PresentersBinder` : PresenterBinder<ReaderActivity>() {

    override fun getPresenterFields(): List<PresenterField<ReaderActivity>> =
            arrayListOf<PresenterField<ReaderActivity>>(presenterBinder())

    /**
     * Single field Moxy Presenter injection.
     */
    inner class presenterBinder : PresenterField<ReaderActivity>(
            "presenter",
            PresenterType.LOCAL, null, ReaderPresenter::class.java
    ) {
        override fun bind(target: ReaderActivity, presenter: MvpPresenter<*>) {
            // The cast relies on this field being declared with ReaderPresenter as its presenter
            // class.
            target.presenter = presenter as ReaderPresenter
        }

        override fun providePresenter(delegateView: ReaderActivity): MvpPresenter<*> {
            return ReaderPresenter()
        }
    }
}
