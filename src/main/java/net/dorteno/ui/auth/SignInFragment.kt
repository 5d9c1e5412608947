/*
 * Shows the sign-in form and passes credentials or social-login results to SignInPresenter, which
 * the @InjectPresenter field supplies. Tapping sign in, or pressing Done on the password field,
 * checks the fields with isBlank before calling presenter.signIn. Each social button starts
 * SocialLoginActivity for a result, with a "type" extra. When that activity returns RESULT_OK, the
 * presenter skips straight to its profile step. The presenter drives the screen back through the
 * SignInView methods here. All views are bound in onViewCreated, so those callbacks must not run
 * earlier.
 */
package net.dorteno.ui.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import com.arellomobile.mvp.MvpFragment
import com.arellomobile.mvp.presenter.InjectPresenter
import net.dorteno.NotificationService
import net.dorteno.R
import net.dorteno.forEachChild
import net.dorteno.trimmedText
import net.dorteno.isBlank
import net.dorteno.repaint
import net.dorteno.ui.MainActivity

class SignInFragment : MvpFragment(), SignInView {

    /**
     * The presenter binder assigns this field; reading it before binding throws because it is
     * lateinit.
     */
    @InjectPresenter lateinit var presenter: SignInPresenter

    /**
     * The view fields are lateinit and set in onViewCreated; any view-state callback that touches
     * them before then throws.
     */
    private lateinit var inputUsername: TextInputEditText
    private lateinit var inputPassword: TextInputEditText
    private lateinit var buttonSignIn: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var inputLayoutPassword: TextInputLayout
    private lateinit var buttonFacebook: Button
    private lateinit var buttonVkontakte: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_signin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        inputUsername = view.findViewById(R.id.input_username)
        inputPassword = view.findViewById(R.id.input_password)
        buttonSignIn = view.findViewById(R.id.button_sign_in)
        progressBar = view.findViewById(R.id.progressBar)
        inputLayoutPassword = view.findViewById(R.id.inputLayout_password)
        buttonFacebook = view.findViewById(R.id.button_facebook)
        buttonVkontakte = view.findViewById(R.id.button_vkontakte)
        buttonFacebook.repaint(R.color.facebook)
        buttonVkontakte.repaint(R.color.vkontakte)
        buttonSignIn.setOnClickListener {
            // The username is checked first, so when both fields are blank focus goes to the
            // username. The username is sent trimmed, but the password is sent exactly as typed.
            when {
                inputUsername.isBlank() -> {
                    inputUsername.requestFocus()
                }
                inputPassword.isBlank() -> {
                    inputPassword.requestFocus()
                }
                else -> {
                    presenter.signIn(inputUsername.trimmedText, inputPassword.text.toString())
                }
            }
        }
        // Done on the keyboard takes the same validation path as tapping the button. Returning
        // true consumes the action; any other action falls through to default handling.
        inputPassword.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                buttonSignIn.performClick()
                true
            } else {
                false
            }
        }
        buttonVkontakte.setOnClickListener {
            // activity is null while the fragment is detached, and then a click does nothing.
            activity?.let { parent ->
                startActivityForResult(Intent(parent, SocialLoginActivity::class.java)
                        .putExtra("type", SocialLoginActivity.SOC_VK), REQUEST_SOCAUTH)
            }
        }
        buttonFacebook.setOnClickListener {
            activity?.let { parent ->
                startActivityForResult(Intent(parent, SocialLoginActivity::class.java)
                        .putExtra("type", SocialLoginActivity.SOC_FB), REQUEST_SOCAUTH)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only REQUEST_SOCAUTH is handled, and only two of its result codes act; any other code,
        // such as a cancel, leaves the screen as it was.
        when (requestCode) {
            REQUEST_SOCAUTH -> {
                when (resultCode) {
                    Activity.RESULT_FIRST_USER -> {
                        setLoginError(R.string.error_occurred)
                    }
                    Activity.RESULT_OK -> {
                        // The social activity has already signed in, so the flow resumes at the
                        // profile fetch and skips the password request.
                        presenter.onPostLogin()
                    }
                }
            }
        }
    }

    /**
     * Disables each child that forEachChild visits on the root view. The progress bar is
     * re-enabled afterwards in case it was one of those children.
     */
    override fun showProgress() {
        (view as? ViewGroup)?.forEachChild { child ->
            child.isEnabled = false
        }
        progressBar.isEnabled = true
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        (view as? ViewGroup)?.forEachChild { child ->
            child.isEnabled = true
        }
        // INVISIBLE keeps the bar's layout space, so the form does not shift when it hides.
        progressBar.visibility = View.INVISIBLE
    }

    override fun setLoginError(msg: Int) {
        // 0 means no error: signIn passes 0 to clear the last message, and any other value is
        // resolved as a string resource.
        inputLayoutPassword.error = if (msg == 0) null else getString(msg)
    }

    override fun onLoginSuccess() {
        Toast.makeText(activity, R.string.login_success, Toast.LENGTH_SHORT).show()
        (activity as? MainActivity)?.apply {
            invalidateOptionsMenu()
            invalidateNavigationMenu()
            NotificationService.start(this)
            openSection(R.id.nav_profile_menu, false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the title is set again after returning from the social
        // activity.
        activity?.setTitle(R.string.sign_in)
    }

    companion object {
        /**
         * Matches the social-login result in onActivityResult to the request that started it.
         */
        private const val REQUEST_SOCAUTH = 182
    }
}
