/*
 * Application subclass holding a shared StringUtil and the FirebaseAnalytics instance. The
 * instance is set in onCreate and throws if read earlier.
 */
package br.com.dorlato.mobypharma.view

import android.app.Application
import br.com.dorlato.mobypharma.core.utils.StringUtil
import com.google.firebase.analytics.FirebaseAnalytics

class App : Application() {
    companion object {
        val stringUtil = StringUtil()
        lateinit var firebaseAnalytics: FirebaseAnalytics
    }

    override fun onCreate() {
        super.onCreate()
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }
}
