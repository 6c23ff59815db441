/*
 * Runs the sign-in screen, where email/password and Facebook sign-in both go through
 * AccountViewModel and a success ends in getUserDetails, which opens MainActivity and closes this
 * screen. The view model's loading, toast and alert LiveData drive the UI, so the Facebook
 * callbacks report results by setting those values instead of touching views. Facebook login
 * results reach the registered callback only through callbackManager, which onActivityResult
 * feeds. When started with extraRefreshTokenError, the screen cannot be left by Up or Back.
 */
package br.com.dorlato.mobypharma.view.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.dorlato.mobypharma.R
import br.com.dorlato.mobypharma.core.factory.AccountViewModelFactory
import br.com.dorlato.mobypharma.core.utils.DateUtil
import br.com.dorlato.mobypharma.core.viewmodel.AccountViewModel
import br.com.dorlato.mobypharma.view.App
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.material.textfield.TextInputEditText

class SignInActivity : BaseActivity() {
    companion object {
        /**
         * Boolean intent extra. When true, the Up arrow is hidden, Back is ignored and the
         * refresh-token error message is shown on open.
         */
        const val extraRefreshTokenError = "EXTRA_REFRESH_TOKEN_ERROR"
    }

    private lateinit var viewModel: AccountViewModel

    private val reqResetPwd = 1
    private val reqSignUp = 3
    /**
     * The same instance is given to registerCallback in the Facebook flow and fed in
     * onActivityResult, and the login result travels through it, so both places must use this
     * field.
     */
    var callbackManager = CallbackManager.Factory.create()
    // Facebook login error codes that open the sign-up screen instead of failing
    val codesLoginFBToOpenSignUp = arrayOf(158, 171)

    // region # onCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)

        // Up is enabled by default and then turned off again for the refresh-token error case,
        // which matches onBackPressed blocking Back.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        if (intent.getBooleanExtra(extraRefreshTokenError, false)) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        }

        // AccountViewModelFactory builds the view model with the application, and
        // ViewModelProviders keeps the same instance across configuration changes of this
        // activity.
        this.viewModel = ViewModelProviders.of(this, AccountViewModelFactory(application)).get(AccountViewModel::class.java)

        // Null counts as not loading because only true matches. While loading, the mask and
        // progress cover the screen and the inputs and Enter button are disabled.
        this.viewModel.loading.observe( this, Observer { state ->
            val loading = state == true

            this.findViewById<View>(R.id.viewLoading).findViewById<View>(R.id.viewLoading_mask).visibility = if (loading) View.VISIBLE else View.GONE
            this.findViewById<View>(R.id.viewLoading).findViewById<View>(R.id.viewLoading_progress).visibility = if (loading) View.VISIBLE else View.GONE

            this.findViewById<TextInputEditText>(R.id.inputEmail).isEnabled = !loading
            this.findViewById<TextInputEditText>(R.id.inputPwd).isEnabled = !loading
            this.findViewById<Button>(R.id.btnEnter).isEnabled = !loading
        })

        // Both message streams go to showMessage, and null or empty values are skipped.
        this.viewModel.toastMessage.observe( this, Observer { message ->
            if (message != null && message.isNotEmpty()) {
                showMessage(message)
            }
        })

        this.viewModel.alertMessage.observe( this, Observer { message ->
            if (message != null && message.isNotEmpty()) {
                showMessage(message)
            }
        })

        this.findViewById<Button>(R.id.btnEnter).setOnClickListener {
            val email = this.findViewById<TextInputEditText>(R.id.inputEmail).text.toString()
            val pwd = this.findViewById<TextInputEditText>(R.id.inputPwd).text.toString()

            // Each click observes the LiveData that login returns. Only a non-null successful
            // response goes on to getUserDetails, and any other response does nothing here.
            viewModel.login(email, pwd).observe(this, Observer { response ->
                if (response != null && response.success) {
                    getUserDetails(true)
                }
            })
        }

        this.findViewById<TextView>(R.id.btnResetPwd).setOnClickListener {
            startActivityForResult(Intent(this, ForgotPasswordActivity::class.java), reqResetPwd)
        }

        this.findViewById<Button>(R.id.btnSignUp).setOnClickListener {
            startActivityForResult(Intent(this, SignUpActivity::class.java), reqSignUp)
        }

        this.findViewById<Button>(R.id.btnEnterFacebook).setOnClickListener {
            // The Facebook flow starts only after the user accepts this confirmation. Loading is
            // set first, so the screen stays locked until a callback sets it back to false.
            confirm(getString(R.string.label_attention), getString(R.string.text_remove_facebook), positiveListener = DialogInterface.OnClickListener { _, _ ->
                viewModel.loading.value = true

                val thread = Thread {
                    // Any current Facebook session is logged out first, so logIn starts a new
                    // login asking for public_profile and email.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut()
                    }

                    LoginManager.getInstance().logIn(this@SignInActivity, mutableListOf("public_profile", "email"))

                    LoginManager.getInstance().registerCallback(callbackManager,
                        object : FacebookCallback<LoginResult> {
                            override fun onSuccess(result: LoginResult) {
                                // A null or empty token is handled like a failure: the Facebook
                                // error toast is shown and loading is cleared.
                                if (result.accessToken.token != null && result.accessToken.token.isNotEmpty()) {
                                    Log.d("FacebookUserId", result.accessToken.userId)

                                    val accessToken = result.accessToken.token

                                    viewModel.facebookLogin(result.accessToken.token, null, loading = false, subscribeInFirebase = false, context = this@SignInActivity).observe(this@SignInActivity, Observer { response ->
                                        if (response != null && (response.success || response.errorCode in codesLoginFBToOpenSignUp)) {
                                            val errorCode = response.errorCode
                                            // errorCode is kept in a local before the profile
                                            // request so that the inner observer can choose
                                            // between sign-up and sign-in.
                                            viewModel.facebookMeRequest(result.accessToken, this@SignInActivity, this@SignInActivity).observe(this@SignInActivity, Observer { me ->
                                                if (me != null && errorCode in codesLoginFBToOpenSignUp) {
                                                    val intent = Intent(this@SignInActivity, SignUpActivity::class.java)
                                                    intent.putExtra(SignUpActivity.extraName, me.optString("name"))
                                                    intent.putExtra(SignUpActivity.extraEmail, me.optString("email"))
                                                    intent.putExtra(SignUpActivity.extraFacebookSignUp, true)
                                                    intent.putExtra(SignUpActivity.extraKeepPictureProfile, true)
                                                    intent.putExtra(SignUpActivity.extraFacebookToken, accessToken)
                                                    // Request code 0 is used here, and onActivityResult
                                                    // passes every result to callbackManager whatever
                                                    // its code.
                                                    startActivityForResult(intent,0)
                                                }
                                                else {
                                                    // Analytics
                                                    val params = Bundle()
                                                    params.putString("type", "FACEBOOK")
                                                    App.firebaseAnalytics.logEvent("login", params)

                                                    getUserDetails(true)
                                                }
                                            })
                                        }
                                        else {
                                            viewModel.toastMessage.value = applicationContext.getString(R.string.error_login_facebook)
                                            viewModel.loading.value = false
                                        }
                                    })
                                }
                                else {
                                    viewModel.toastMessage.value = applicationContext.getString(R.string.error_login_facebook)
                                    viewModel.loading.value = false
                                }
                            }

                            override fun onError(error: FacebookException) {
                                // The SDK's error message is appended after a space to the generic
                                // Facebook error text.
                                viewModel.toastMessage.value = applicationContext.getString(R.string.error_login_facebook) + " " + error.message
                                viewModel.loading.value = false
                            }

                            override fun onCancel() {
                                // Cancelling only unlocks the screen, with no message shown.
                                viewModel.loading.value = false
                            }
                        })
                }
                thread.start()
            })
        }

        // Ocultar login Facebook depois da data de publicação do app ou se estiver com as chaves de key zeradas
        val dataAtual = DateUtil.dateNow()
        val dataPublicacaoApp = "2023-07-21"

        // compareTo below zero means the parsed date lies before dateNow, so the button is hidden
        // from that point on. Otherwise it is hidden when either Facebook resource string equals
        // "0". The three branches differ only in their condition.
        if (DateUtil.stringToCalendar(dataPublicacaoApp, DateUtil.Format.DATE_US.string).time.compareTo(dataAtual) < 0) {
            this.findViewById<Button>(R.id.btnEnterFacebook).visibility = View.GONE
        }
        else if (application.resources.getString(R.string.facebook_app_id) == "0") {
            this.findViewById<Button>(R.id.btnEnterFacebook).visibility = View.GONE
        }
        else if (application.resources.getString(R.string.facebook_client_token) == "0") {
            this.findViewById<Button>(R.id.btnEnterFacebook).visibility = View.GONE
        }

        if (intent.getBooleanExtra(extraRefreshTokenError, false)) {
            // On open, the refresh-token message is shown when the screen was started with that
            // extra.
            showMessage(applicationContext.getString(R.string.error_refresh_token))
        }
    }
    // endregion

    // region # getUserDetails
    fun getUserDetails(subscribeInFirebase:Boolean = false) {
        // subscribeInFirebase is passed through to getDetalhes, and both login paths pass true. On
        // a successful response, MainActivity is started and this activity finished, so Back from
        // the main screen does not return to sign-in.
        this.viewModel.getDetalhes(subscribeInFirebase =subscribeInFirebase).observe(this, Observer { response ->
            if (response != null && response.success) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        })
    }
    // endregion

    // region # onOptionsItemSelected
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow closes the screen, and it is only shown when the screen was not started for
        // a refresh-token error.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
    // endregion

    // region # onActivityResult
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Without this forwarding, the FacebookCallback registered in onCreate never receives the
        // login result and loading stays on.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }
    // endregion

    // region # onBackPressed
    override fun onBackPressed() {
        // Back is ignored entirely in the refresh-token error case, so the user stays on this
        // screen.
        if (!(intent.getBooleanExtra(extraRefreshTokenError, false))) {
            super.onBackPressed()
        }
    }
    // endregion
}
