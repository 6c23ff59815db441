/*
 * Handles a tap on the text add-order option by logging an order_add event typed TEXT, then
 * starting OrderInsertActivity with request code 310.
 */
package br.com.dorlato.mobypharma.view.activity

import android.os.Bundle
import android.view.View
import br.com.dorlato.mobypharma.data.model.ZoneSettings
import br.com.dorlato.mobypharma.view.App

class OrderTextClickListener(val activity: MainActivity): View.OnClickListener {

    override fun onClick(v: View?) {
        Bundle().apply {
            putString("type", "TEXT")
        }.also {
            App.firebaseAnalytics.logEvent("order_add", it)
            // When zone switching is on and set to ask, starting the activity is passed to
            // askForSwitching as a callback.
            if(ZoneSettings.enabled && ZoneSettings.askForSwitching) {
                activity.askForSwitching {
                    activity.openActivity(OrderInsertActivity::class.java, 310)
                }
            } else {
                activity.openActivity(OrderInsertActivity::class.java, 310)
            }
        }
    }

}
