/*
 * Tells the MVP library that ReaderFragment has one presenter field, named "presenter". That field
 * is a local ReaderPresenter with no tag, which providePresenter builds fresh and bind stores into
 * the fragment.
 */
package net.dorteno.ui.reader

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

/**
 * Заготовка для регистрации всех необходимых полей
 */
class `ReaderFragment$$PresentersBinder` : PresenterBinder<ReaderFragment>() {

    inner class presenterBinder : PresenterField<ReaderFragment>(
            "presenter",
            PresenterType.LOCAL,
            null,
            ReaderPresenter::class.java
    ) {

        override fun bind(target: ReaderFragment, presenter: MvpPresenter<*>) {
            // The cast holds because this field is declared with ReaderPresenter::class.java
            // above.
            target.presenter = presenter as ReaderPresenter
        }

        override fun providePresenter(target: ReaderFragment): MvpPresenter<*> {
            return ReaderPresenter()
        }
    }

    override fun getPresenterFields(): MutableList<PresenterField<ReaderFragment>> {
        // Builds a new one-element list on every call.
        val list = ArrayList<PresenterField<ReaderFragment>>()
        list.add(presenterBinder())
        return list
    }
}
