package br.com.dorlato.mobypharma

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import br.com.dorlato.mobypharma.view.activity.ForgotPasswordActivity
import br.com.dorlato.mobypharma.view.activity.MainActivity
import br.com.dorlato.mobypharma.view.activity.SignInActivity
import br.com.dorlato.mobypharma.view.activity.SignUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AccountTest : Stage() {
    private fun signInWith(pwd: String) = Robolectric.buildActivity(SignInActivity::class.java).setup().get().also {
        type(it, R.id.inputEmail to "maria@example.com", R.id.inputPwd to pwd)
        it.findViewById<View>(R.id.btnEnter).performClick()
    }

    private fun signUpAs(email: String) = Robolectric.buildActivity(SignUpActivity::class.java).setup().get().also {
        type(it, R.id.inputName to "Ana Lima", R.id.inputPhone to "11911112222", R.id.inputCPF to "98765432100",
            R.id.inputEmail to email, R.id.inputPwd to "pw1234", R.id.inputConfirmPwd to "pw1234")
        it.findViewById<RadioButton>(R.id.radioFemale).isChecked = true
        it.findViewById<View>(R.id.inputBirthDate).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(1991, 2, 3)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        until { it.findViewById<TextView>(R.id.inputBirthDate).text.isNotEmpty() }
        it.findViewById<View>(R.id.btnSave).performClick()
        until { it.isFinishing }
    }

    @Test
    fun signInKeepsDetailsAndOpensMain() {
        val signIn = signInWith("secret1")
        until { signIn.isFinishing }
        assertEquals(MainActivity::class.java.name, next(signIn).component!!.className)
        assertEquals("Maria Souza", prefs.name)
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        val signIn = signInWith("wrong")
        until { toast() == "Wrong e-mail or password" }
        assertFalse(signIn.isFinishing)
    }

    @Test
    fun lostSessionOpensSignInWithNoWayBack() {
        prefs.token = "expired"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var intent: Intent? = null
        until { next(main)?.also { intent = it } != null }
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, intent).setup().get()
        signIn.onBackPressed()
        assertFalse(signIn.isFinishing)
        assertEquals(0, signIn.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP)
        assertEquals(app.getString(R.string.error_refresh_token), toast())
    }

    @Test
    fun forgotPasswordAsksServerAndCloses() {
        val screen = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        type(screen, R.id.inputText to "maria@example.com")
        screen.findViewById<View>(R.id.btnSend).performClick()
        until { screen.isFinishing }
        assertEquals("A link to reset your password was sent to maria@example.com", toast())
    }

    @Test
    fun signUpSavesFormAndOpensMain() {
        val form = signUpAs("ana@example.com")
        assertEquals(MainActivity::class.java.name, next(form).component!!.className)
        assertEquals("1991-03-03", prefs.birthday)
    }

    @Test
    fun signUpWithTakenEmailReturns100() {
        val form = signUpAs("maria@example.com")
        assertEquals(100, shadowOf(form).resultCode)
        assertEquals("This e-mail is taken", toast())
    }
}
