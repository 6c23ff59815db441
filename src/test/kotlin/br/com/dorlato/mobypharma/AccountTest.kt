/*
 * Robolectric tests of sign-in, sign-up, the Facebook sign-up and update, password reset and a
 * lost session, each run against the server Stage starts. They check toasts, stored UserPrefs,
 * started activities and saved files.
 */
package br.com.dorlato.mobypharma

import android.app.*
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.*
import androidx.appcompat.app.ActionBar
import br.com.dorlato.mobypharma.view.activity.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class AccountTest : Stage() {
    /**
     * Only the password varies: "secret1" gets this e-mail a session and "wrong" gets the server's
     * error message.
     */
    private fun signInWith(pwd: String) = open(SignInActivity::class.java).apply {
        type(R.id.inputEmail to "maria@example.com", R.id.inputPwd to pwd)
        click(R.id.btnEnter)
    }

    private fun signUpAs(email: String) = open(SignUpActivity::class.java).apply {
        type(R.id.inputName to "Ana Lima", R.id.inputPhone to "11911112222", R.id.inputCPF to "98765432100",
            R.id.inputEmail to email, R.id.inputPwd to "pw1234", R.id.inputConfirmPwd to "pw1234")
        findViewById<RadioButton>(R.id.radioFemale).isChecked = true
        // The date picker is set to 1991, month 2, day 3; months are 0-based, so
        // signUpSavesFormAndOpensMain expects 1991-03-03 stored.
        click(R.id.inputBirthDate)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(1991, 2, 3)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        until { findViewById<TextView>(R.id.inputBirthDate).text.isNotEmpty() }
        click(R.id.btnImgProfile)
        // Item 1 of the picture dialog starts the gallery picker. next(this) takes the intent it
        // started, and receiveResult answers that intent with a temp file's Uri.
        dialog().listView.performItemClick(null, 1, 1)
        shadowOf(this).receiveResult(next(this), Activity.RESULT_OK, Intent().setData(Uri.fromFile(File.createTempFile("photo", ".jpg"))))
        click(R.id.btnSave)
        // The form finishes on both outcomes: on success, and on a taken e-mail with result code
        // 100.
        until { isFinishing }
    }

    @Test
    fun launcherWithoutSessionShowsSignIn() {
        // MainActivity with no session starts sign-in, and SignInActivity is opened with that very
        // intent.
        val signIn = open(SignInActivity::class.java, next(open(MainActivity::class.java)))
        // Prints the visible text of the sign-in screen to the test log.
        println(screen(signIn.window.decorView))
        // past 2023-07-21 the Facebook sign-in stays hidden
        assertEquals(View.GONE, signIn.findViewById<View>(R.id.btnEnterFacebook).visibility)
    }

    @Test
    fun signInKeepsDetailsAndOpensMain() {
        val signIn = signInWith("secret1")
        until { signIn.isFinishing }
        assertEquals(MainActivity::class.java.name, next(signIn)!!.component!!.className)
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
        // An expired token makes the session refresh fail; the app then clears the token and
        // starts sign-in with the error_refresh_token toast.
        prefs.token = "expired"
        val main = open(MainActivity::class.java)
        until { prefs.token == null }
        val signIn = open(SignInActivity::class.java, next(main))
        // Back is swallowed and no up arrow is shown, so the user cannot return to the main screen
        // without signing in.
        signIn.onBackPressed()
        assertFalse(signIn.isFinishing)
        assertEquals(0, signIn.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP)
        assertEquals(app.getString(R.string.error_refresh_token), toast())
    }

    @Test
    fun forgotPasswordAsksServerAndCloses() {
        val screen = open(ForgotPasswordActivity::class.java)
        screen.type(R.id.inputText to "maria@example.com")
        screen.click(R.id.btnSend)
        until { screen.isFinishing }
        assertEquals("A link to reset your password was sent to maria@example.com", toast())
    }

    @Test
    fun signUpSavesFormAndOpensMain() {
        assertEquals(MainActivity::class.java.name, next(signUpAs("ana@example.com"))!!.component!!.className)
        assertEquals("1991-03-03", prefs.birthday)
        assertTrue(File(app.filesDir, "profile.jpg").exists())
    }

    @Test
    fun facebookSignUpMakesTheAccountWithoutPassword() {
        val form = open(SignUpActivity::class.java, Intent(app, SignUpActivity::class.java).putExtra(SignUpActivity.extraFacebookSignUp, true)
            .putExtra(SignUpActivity.extraFacebookToken, "fb-ana").putExtra(SignUpActivity.extraName, "Ana Lima").putExtra(SignUpActivity.extraEmail, "ana@example.com"))
        // Facebook sign-up hides the password fields; only the CPF needs typing before save.
        assertEquals(View.GONE, form.findViewById<View>(R.id.inputLayoutPwd).visibility)
        form.type(R.id.inputCPF to "98765432100")
        form.click(R.id.btnSave)
        until { form.isFinishing }
        assertEquals("ana@example.com", prefs.email)
    }

    @Test
    fun facebookToEmailUpdateShowsSavedPicture() {
        // profile_temp.jpg starts as "old" and profile.jpg as "saved". The update mode must copy
        // the saved picture over the temp one on open.
        val temp = File(app.filesDir, "profile_temp.jpg").apply { writeText("old") }
        File(app.filesDir, "profile.jpg").writeText("saved")
        open(SignUpActivity::class.java, Intent(app, SignUpActivity::class.java).putExtra(SignUpActivity.extraUpdateFromFacebookToEmail, true))
        assertEquals("saved", temp.readText())
    }

    @Test
    fun signUpWithTakenEmailReturns100() {
        assertEquals(100, shadowOf(signUpAs("maria@example.com")).resultCode)
        assertEquals("This e-mail is taken", toast())
    }
}
