/*
 * Tells the MVP library about the activity's single presenter field: a local presenter with no
 * tag. The library gets a newly created WebFragmentPresenter from providePresenter when it needs
 * one, and bind assigns it into the activity's lateinit field.
 */
package net.dorteno.ui.web

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `WebViewActivity$$PresentersBinder` : PresenterBinder<WebViewActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<WebViewActivity>> =
            ArrayList<PresenterField<WebViewActivity>>().apply {
                add(presenterBinder())
            }

    inner class presenterBinder :
            PresenterField<WebViewActivity>("presenter", PresenterType.LOCAL, null, WebFragmentPresenter::class.java) {

        override fun bind(target: WebViewActivity, presenter: MvpPresenter<*>) {
            // The cast holds for presenters created by providePresenter below.
            target.presenter = presenter as WebFragmentPresenter
        }

        override fun providePresenter(delegated: WebViewActivity): MvpPresenter<*> = WebFragmentPresenter()
    }
}
