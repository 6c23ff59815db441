package br.com.dorlato.mobypharma

import android.view.View
import br.com.dorlato.mobypharma.view.activity.MainActivity
import br.com.dorlato.mobypharma.view.activity.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** The start: the launcher with no session opens sign-in. The README's start command runs this and prints the screen. */
class StartTest : Stage() {
    @Test
    fun launcherWithoutSessionShowsSignIn() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val intent = next(main)
        assertEquals(SignInActivity::class.java.name, intent.component!!.className)
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, intent).setup().get()
        println("${signIn.title}\n${screen(signIn.window.decorView)}")
        // past 2023-07-21 the Facebook sign-in stays hidden
        assertEquals(View.GONE, signIn.findViewById<View>(R.id.btnEnterFacebook).visibility)
    }
}
