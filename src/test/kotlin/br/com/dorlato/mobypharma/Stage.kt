/*
 * Base for the Robolectric tests. Before each test it starts python3 stubs/server.py on the
 * base_url port and waits until the socket accepts; after each test it stops the server. Its
 * helpers open activities, and main() logs a user in and opens MainActivity with the orders laid
 * out. Other helpers find page lists and rows, type and click, and read the latest dialog, toast
 * and started intent. until advances the main looper while server replies arrive on other threads.
 */
package br.com.dorlato.mobypharma

import android.app.*
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.*
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import br.com.dorlato.app.view.adapter.OrderAdapter
import br.com.dorlato.mobypharma.core.viewmodel.AccountViewModel
import br.com.dorlato.mobypharma.data.local.UserPrefs
import br.com.dorlato.mobypharma.view.activity.MainActivity
import com.facebook.internal.FacebookInitProvider
import com.squareup.picasso.PicassoProvider
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.net.*
import java.time.Duration

/** Runs the stand-in server (stubs/) on the base_url port for each test, and does the host's part. */
@RunWith(RobolectricTestRunner::class)
abstract class Stage {
    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Builds a new UserPrefs on each access, so every read sees the current stored values.
     */
    val prefs get() = UserPrefs(app)
    private lateinit var server: Process

    @Before
    fun start() {
        val url = URL(app.getString(R.string.base_url))
        // The server's output is discarded so that a full pipe cannot block it.
        server = ProcessBuilder("python3", "stubs/server.py", "${url.port}").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        // Waits for the server's port to accept a connection before the test runs.
        until { runCatching { Socket(url.host, url.port).close() }.isSuccess }
    }

    @After
    fun stop() {
        server.destroy()
        // Waits for the process to end, so the next test's server can bind the same port.
        server.waitFor()
    }

    /** Runs the main looper until [done] holds: the server answers on other threads. */
    fun until(done: () -> Boolean) {
        // Up to 1000 rounds of 50 ms looper time and a 10 ms sleep: about 50 s of looper time
        // before the test fails.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(10)
        }
        Assert.fail("timed out")
    }

    fun <T : Activity> open(kind: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(kind, intent).setup().get()

    fun main(email: String = "maria@example.com"): MainActivity {
        // Marks the tour as shown so it does not cover the screen. It logs in and waits for the
        // token, then fetches details and waits until the stored e-mail matches.
        prefs.tourShown = true
        val viewModel = AccountViewModel(app)
        viewModel.login(email, "secret1")
        until { prefs.token != null }
        viewModel.getDetalhes()
        until { prefs.email == email }
        // Returns only once the order list has one child per adapter item, that is, once every row
        // is laid out.
        return open(MainActivity::class.java).also { until { list(it, OrderAdapter::class.java)?.run { childCount == adapter!!.itemCount } == true } }
    }

    /**
     * Searches only the pager's direct children; it gives null when no list with that adapter is
     * attached.
     */
    fun list(main: MainActivity, kind: Class<*>) = main.viewPager!!.run { (0 until childCount).map { getChildAt(it) } }
        .filterIsInstance<RecyclerView>().firstOrNull { kind.isInstance(it.adapter) }

    fun <T> row(list: RecyclerView?, position: Int) = list!!.findViewHolderForAdapterPosition(position) as T

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun Activity.type(vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> findViewById<TextView>(id).text = text }

    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    fun ok() = dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * Robolectric removes the intent it returns, so each call gives the next started activity, or
     * null.
     */
    fun next(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /**
     * Hidden views give "". A TextView gives its text, or its hint when the text is empty, plus a
     * newline. A group joins its children's text in child order.
     */
    fun screen(view: View): String = when {
        !view.isShown -> ""
        view is TextView -> "${view.text.ifEmpty { view.hint ?: "" }}\n"
        view is ViewGroup -> (0 until view.childCount).joinToString("") { screen(view.getChildAt(it)) }
        else -> ""
    }
}
