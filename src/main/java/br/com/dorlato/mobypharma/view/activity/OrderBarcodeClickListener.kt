/*
 * Handles a tap on the barcode add-order option by logging an order_add event typed BARCODE, then
 * opening the barcode scanner.
 */
package br.com.dorlato.mobypharma.view.activity

import android.os.Bundle
import android.view.View
import br.com.dorlato.mobypharma.data.model.ZoneSettings
import br.com.dorlato.mobypharma.view.App

class OrderBarcodeClickListener(val activity: MainActivity): View.OnClickListener {

    override fun onClick(v: View?) {
        Bundle().apply {
            putString("type", "BARCODE")
        }.also {
            App.firebaseAnalytics.logEvent("order_add", it)
            // When zone switching is on and set to ask, the scanner call goes to askForSwitching
            // as a callback.
            if(ZoneSettings.enabled && ZoneSettings.askForSwitching) {
                activity.askForSwitching {
                    activity.openBarcodeScanner()
                }
            } else {
                activity.openBarcodeScanner()
            }
        }
    }

}
