/*
 * Stores the index of the tour step Lighter shows in the shared IntRef. When the tour is dismissed
 * while isRotate is true, it clicks fabAdd, which MainTest shows sets isRotate back to false.
 */
package br.com.dorlato.mobypharma.view.activity

import android.view.View
import br.com.dorlato.mobypharma.R
import kotlin.jvm.internal.Ref
import me.samlss.lighter.OnLighterListener

class TourLighterListener(private val runnable: TourRunnable, private val step: Ref.IntRef) : OnLighterListener {
    override fun onShow(index: Int) {
        step.element = index
    }

    override fun onDismiss() {
        if (runnable.activity.isRotate) runnable.activity.findViewById<View>(R.id.fabAdd).performClick()
    }
}
