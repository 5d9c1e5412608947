/*
 * Tells Moxy how to fill the activity's presenter field. It has one field entry, tagged
 * "presenter" and of LOCAL type, which creates a new SocialLoginPresenter when asked and assigns
 * it to the activity.
 */
package net.dorteno.ui.auth

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `SocialLoginActivity$$PresentersBinder` : PresenterBinder<SocialLoginActivity>() {

    override fun getPresenterFields(): MutableList<PresenterField<SocialLoginActivity>> {
        val list = mutableListOf<PresenterField<SocialLoginActivity>>()
        list.add(this.presenterBinder())
        return list
    }

    inner class presenterBinder : PresenterField<SocialLoginActivity>("presenter", PresenterType.LOCAL, null, SocialLoginPresenter::class.java) {
        override fun bind(target: SocialLoginActivity?, presenter: MvpPresenter<*>?) {
            // Casts to the concrete presenter type; a null target fails the !! check.
            target!!.presenter = presenter as SocialLoginPresenter
        }

        override fun providePresenter(delegateTag: SocialLoginActivity?): MvpPresenter<*> {
            return SocialLoginPresenter()
        }
    }
}
