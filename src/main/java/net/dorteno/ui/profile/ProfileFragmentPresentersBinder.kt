/*
 * Registers ProfileFragment's single presenter field with the MVP library: getPresenterFields
 * returns one PresenterField, whose providePresenter creates a new ProfilePresenter and whose bind
 * stores it in the fragment's presenter property.
 */
package net.dorteno.ui.profile

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `ProfileFragment$$PresentersBinder` : PresenterBinder<ProfileFragment>() {

    override fun getPresenterFields(): MutableList<PresenterField<ProfileFragment>> {
        val list = ArrayList<PresenterField<ProfileFragment>>()
        list.add(presenterBinder())
        return list
    }

    inner class presenterBinder : PresenterField<ProfileFragment>(
            "presenter",
            PresenterType.LOCAL,
            null,
            ProfilePresenter::class.java) {

        override fun bind(target: ProfileFragment,
                          presenter: MvpPresenter<*>) {
            // The cast matches the ProfilePresenter class given to the field's constructor and
            // created in providePresenter.
            target.presenter = presenter as ProfilePresenter
        }

        override fun providePresenter(delegateProvider: ProfileFragment): MvpPresenter<*> =
                ProfilePresenter()

    }
}
