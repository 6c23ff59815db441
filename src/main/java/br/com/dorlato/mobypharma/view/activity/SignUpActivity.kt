/*
 * Registration screen built on ProfileFieldsActivity that fills its fields from intent extras or,
 * when an account moves from Facebook to email, from UserPrefs. onCreate also sets up the profile
 * picture and the initial birthDate before it attaches the picker. save copies the fields into
 * viewModel.user and starts either a Facebook login or a plain sign-up. The LiveData result goes
 * to updateComplete, which opens MainActivity on success or finishes with resultCodeLogin
 * otherwise.
 */
package br.com.dorlato.mobypharma.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import br.com.dorlato.mobypharma.R
import br.com.dorlato.mobypharma.core.utils.DateUtil
import br.com.dorlato.mobypharma.core.utils.DateUtil.Format
import br.com.dorlato.mobypharma.data.local.UserPrefs
import br.com.dorlato.mobypharma.view.App
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Calendar

class SignUpActivity : ProfileFieldsActivity() {

    /**
     * Set only when the Facebook sign-up extra is true and a non-empty token came with it; a
     * non-empty value sends save down the Facebook login path.
     */
    private var facebookToken: String? = null
    /**
     * When true, onCreate restores the fields from saved preferences, and a successful update logs
     * the user out of Facebook.
     */
    private var updateFromFacebookToEmail: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar!!.setTitle(R.string.title_activity_register)

        val name = intent.getStringExtra(extraName)
        val email = intent.getStringExtra(extraEmail)
        val facebookSignUp = intent.getBooleanExtra(extraFacebookSignUp, false)
        val token = intent.getStringExtra(extraFacebookToken)
        val keepPictureProfile = intent.getBooleanExtra(extraKeepPictureProfile, false)
        updateFromFacebookToEmail = intent.getBooleanExtra(extraUpdateFromFacebookToEmail, false)

        // Intent values go in first; on the update path below, non-empty saved preferences
        // overwrite them.
        if (!name.isNullOrEmpty()) findViewById<TextInputEditText>(R.id.inputName).setText(name)
        if (!email.isNullOrEmpty()) findViewById<TextInputEditText>(R.id.inputEmail).setText(email)

        if (facebookSignUp) {

            findViewById<TextInputLayout>(R.id.inputLayoutPwd).visibility = View.GONE
            findViewById<TextInputLayout>(R.id.inputLayoutConfirmPwd).visibility = View.GONE

            if (!token.isNullOrEmpty()) {
                facebookToken = token
            }
        }

        // This runs before the branches below load or remove the picture.
        cameraGallerySetOptions(filesDir.path, viewModel.filePathProfile)

        if (updateFromFacebookToEmail) { // preenche os campos com os dados salvos no SharedPreferences

            val userPrefs = UserPrefs(applicationContext)

            if (!userPrefs.name.isNullOrEmpty()) findViewById<TextInputEditText>(R.id.inputName).setText(userPrefs.name)
            if (!userPrefs.phone.isNullOrEmpty()) findViewById<TextInputEditText>(R.id.inputPhone).setText(userPrefs.phone)
            if (!userPrefs.cpf.isNullOrEmpty()) findViewById<TextInputEditText>(R.id.inputCPF).setText(userPrefs.cpf)
            // On the update path the CPF is locked both on the field and through the base class.
            findViewById<TextInputEditText>(R.id.inputCPF).isEnabled = false
            setForceDisabledCPF(true)
            if (!userPrefs.email.isNullOrEmpty()) findViewById<TextInputEditText>(R.id.inputEmail).setText(userPrefs.email)

            // The saved birthday uses DATE_US, so it is converted to DATE_BR for display.
            if (!userPrefs.birthday.isNullOrEmpty()) {
                findViewById<TextInputEditText>(R.id.inputBirthDate).setText(
                    DateUtil.formatDate(
                        DateUtil.stringToCalendar(
                            userPrefs.birthday!!,
                            Format.DATE_US.string
                        ), Format.DATE_BR.string
                    )
                )
            }
            // The saved picture replaces any temp file; without one, the temp file is removed.
            if (viewModel.fileProfile?.exists() == true) {
                viewModel.fileProfile!!.copyTo(fileProfileTemp, true)
            } else {
                cameraGalleryRemoveFile()
            }
            loadPicture()

            // With no saved birthday, the date moves back 30 years; otherwise fixed character
            // positions are read, so "1990-05-17" gives year 1990, month index 4 (Calendar months
            // start at zero) and day 17.
            if (userPrefs.birthday.isNullOrEmpty()) birthDate.add(Calendar.YEAR, -30)
            else birthDate.set(
                userPrefs.birthday!!.substring(0, 4).toInt(),
                userPrefs.birthday!!.substring(5, 7).toInt() - 1,
                userPrefs.birthday!!.substring(8, 10).toInt()
            )

        } else {
            // Outside the update path, the existing picture is shown only if the caller asked to
            // keep it; otherwise the temp file is deleted.
            if (keepPictureProfile) loadPicture()
            else cameraGalleryRemoveFile()
            birthDate.add(Calendar.YEAR, -30)
        }

        findViewById<CircleImageView>(R.id.btnImgProfile).setOnClickListener {
            setBtnImgProfileOnClickListener()
        }

        // The picker starts from the birthDate prepared in the branches above.
        setBirthDateOnClickListener(birthDate)
    }

    /**
     * Logs the analytics event before reading any field; if viewModel.user has no value, nothing
     * else happens.
     */
    override fun save() {

        App.firebaseAnalytics.logEvent("sign_up", null)

        viewModel.user.value?.let {
            it.name = findViewById<TextInputEditText>(R.id.inputName).text.toString()
            it.phone = findViewById<TextInputEditText>(R.id.inputPhone).text.toString()
            it.cpf = findViewById<TextInputEditText>(R.id.inputCPF).text.toString()
            it.email = findViewById<TextInputEditText>(R.id.inputEmail).text.toString()
            // Password fields are read even when hidden for Facebook sign-up.
            it.pwd = findViewById<TextInputEditText>(R.id.inputPwd).text.toString()
            it.confirmPwd = findViewById<TextInputEditText>(R.id.inputConfirmPwd).text.toString()
            it.gender = getSelectedGenderId()
            it.birthday = findViewById<TextInputEditText>(R.id.inputBirthDate).text.toString()

            // The Facebook path always passes updateFromFacebookToEmail as false and
            // havePrivacyPolicy as true.
            if (!facebookToken.isNullOrEmpty()) { // login com facebook: a diferença da tela cadastrar para login é 'facebookToken' diferente de nulo:
                viewModel.facebookLogin(
                    facebookToken!!,
                    it.cpf,
                    updateFromFacebookToEmail = false,
                    havePrivacyPolicy = true,
                    activity = this
                )
                    .observe(this, Observer { success -> updateComplete(success) })
            } else {
                // Without a token the email sign-up runs, and its result is handled by the same
                // updateComplete.
                viewModel.signUp(false, false)
                    .observe(this, Observer { success -> updateComplete(success) })
            }
        }
    }

    /**
     * Both null and false are treated as failure.
     */
    fun updateComplete(success: Boolean?) {
        if (success == true) {

            // The Facebook session is closed only on the update path and only if an access token
            // is still current.
            if (updateFromFacebookToEmail && AccessToken.getCurrentAccessToken() != null)
                LoginManager.getInstance().logOut()

            startActivity(Intent(this, MainActivity::class.java))
            finish()

        } else {
            // On failure the caller receives 100, which is also exposed through
            // getResultCodeLogin.
            setResult(resultCodeLogin)
            finish()
        }
    }

    companion object {
        private const val resultCodeLogin = 100

        fun getResultCodeLogin() = resultCodeLogin

        /**
         * Intent extra keys that onCreate reads.
         */
        const val extraName = "EXTRA_NAME"
        const val extraEmail = "EXTRA_EMAIL"
        const val extraFacebookSignUp = "EXTRA_FACEBOOK_SIGN_UP"
        const val extraFacebookToken = "EXTRA_FACEBOOK_TOKEN"
        const val extraKeepPictureProfile = "EXTRA_KEEP_PICTURE_PROFILE"
        const val extraUpdateFromFacebookToEmail = "EXTRA_UPDATE_FROM_FACEBOOK_TO_EMAIL"
    }
}
