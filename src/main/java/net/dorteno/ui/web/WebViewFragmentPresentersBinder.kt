/*
 * Lets Moxy create and bind the single local presenter of WebViewFragment. getPresenterFields
 * returns one field, which builds a new WebFragmentPresenter and writes it into the fragment's
 * presenter property.
 */
package net.dorteno.ui.web

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

import java.util.ArrayList

// Moxy finds this binder by its class name
class `WebViewFragment$$PresentersBinder` : PresenterBinder<WebViewFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<WebViewFragment>> {
        val fields = ArrayList<PresenterField<WebViewFragment>>()
        fields.add(presenterBinder())
        return fields
    }

    /**
     * Declares the "presenter" field as LOCAL with no tag; the cast in bind holds because
     * providePresenter always creates a WebFragmentPresenter.
     */
    inner class presenterBinder : PresenterField<WebViewFragment>("presenter", PresenterType.LOCAL, null, WebFragmentPresenter::class.java) {
        override fun bind(target: WebViewFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as WebFragmentPresenter
        }

        override fun providePresenter(target: WebViewFragment): MvpPresenter<*> = WebFragmentPresenter()
    }
}
