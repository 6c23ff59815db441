/*
 * Handles a tap on the tour overlay. On step 0 it clicks fabAdd if isRotate is false, then
 * advances Lighter; the step index is the one TourLighterListener stores.
 */
package br.com.dorlato.mobypharma.view.activity

import android.view.View
import br.com.dorlato.mobypharma.R
import kotlin.jvm.internal.Ref
import me.samlss.lighter.Lighter

class TourViewClickListener(private val runnable: TourRunnable, private val step: Ref.IntRef, private val lighter: Lighter) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (step.element == 0 && !runnable.activity.isRotate) runnable.activity.findViewById<View>(R.id.fabAdd).performClick()
        lighter.next()
    }
}
