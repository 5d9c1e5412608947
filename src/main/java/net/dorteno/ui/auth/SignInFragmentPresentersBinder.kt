/*
 * Tells Moxy how to fill SignInFragment.presenter. It lists one LOCAL field named "presenter" with
 * a null tag, and providePresenter builds a new SignInPresenter for it. bind casts the presenter
 * Moxy hands back and assigns it to the fragment.
 */
package net.dorteno.ui.auth

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `SignInFragment$$PresentersBinder` : PresenterBinder<SignInFragment>() {

    override fun getPresenterFields() = mutableListOf<PresenterField<SignInFragment>>().also {
        it += presenterBinder()
    }

    inner class presenterBinder : PresenterField<SignInFragment>("presenter", PresenterType.LOCAL,
            null, SignInPresenter::class.java) {
        override fun bind(delegated: SignInFragment, presenter: MvpPresenter<*>?) {
            delegated.presenter = presenter as SignInPresenter
        }

        override fun providePresenter(delegated: SignInFragment) = SignInPresenter()
    }
}
