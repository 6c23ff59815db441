/*
 * Handles a tap on the gallery add-order option by logging an order_add event typed GALLERY, then
 * opening the gallery.
 */
package br.com.dorlato.mobypharma.view.activity

import android.os.Bundle
import android.view.View
import br.com.dorlato.mobypharma.data.model.ZoneSettings
import br.com.dorlato.mobypharma.view.App

class OrderGalleryClickListener(private val activity: MainActivity): View.OnClickListener {

    override fun onClick(v: View?) {
        Bundle().apply {
            putString("type", "GALLERY")
        }.also {
            App.firebaseAnalytics.logEvent("order_add", it)
            // When zone switching is on and set to ask, openGallery is passed to askForSwitching
            // as a callback.
            if(ZoneSettings.enabled && ZoneSettings.askForSwitching) {
                activity.askForSwitching {
                    activity.openGallery(true)
                }
            } else {
                activity.openGallery(true)
            }
        }
    }

}
