/*
 * Wires MainMenuFragment's presenter field into Moxy. getPresenterFields returns one descriptor,
 * for the field named presenter, of LOCAL type with a null tag. providePresenter builds a fresh
 * MainMenuPresenter when Moxy needs one, and bind casts it and stores it in the fragment.
 */
package net.dorteno.ui.menu

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `MainMenuFragment$$PresentersBinder` : PresenterBinder<MainMenuFragment>() {

    override fun getPresenterFields(): List<PresenterField<MainMenuFragment>> {
        val presenterFields = ArrayList<PresenterField<MainMenuFragment>>()
        presenterFields.add(presenterBinder())
        return presenterFields
    }

    inner class presenterBinder : PresenterField<MainMenuFragment>("presenter", PresenterType.LOCAL, null, MainMenuPresenter::class.java) {

        override fun bind(target: MainMenuFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as MainMenuPresenter
        }

        override fun providePresenter(delegateTarget: MainMenuFragment): MvpPresenter<*> = MainMenuPresenter()
    }
}
