/*
 * Handles a tap on the camera add-order option by logging an order_add event typed CAMERA, then
 * opening the camera.
 */
package br.com.dorlato.mobypharma.view.activity

import android.os.Bundle
import android.view.View
import br.com.dorlato.mobypharma.data.model.ZoneSettings
import br.com.dorlato.mobypharma.view.App

class OrderCameraClickListener(val activity: MainActivity): View.OnClickListener {

    override fun onClick(v: View?) {
        Bundle().apply {
            putString("type", "CAMERA")
        }.also {
            App.firebaseAnalytics.logEvent("order_add", it)
            // When zone switching is on and set to ask, openCamera is passed to askForSwitching as
            // a callback.
            if(ZoneSettings.enabled && ZoneSettings.askForSwitching) {
                activity.askForSwitching {
                    activity.openCamera()
                }
            } else {
                activity.openCamera()
            }
        }
    }

}
