/*
 * Builds and shows a guided highlight tour over MainActivity's add-order buttons using the Lighter
 * library. The first step points at the main add button with its own tip layout. The second step
 * lights up each add-order option, its label and the add button container together. One step
 * counter is made here and handed to both a click listener and a lighter listener, and the tour is
 * shown only after both are attached.
 */
package br.com.dorlato.mobypharma.view.activity

import android.graphics.Color
import br.com.dorlato.mobypharma.R
import kotlin.jvm.internal.Ref
import me.samlss.lighter.Lighter
import me.samlss.lighter.parameter.LighterParameter
import me.samlss.lighter.parameter.MarginOffset
import me.samlss.lighter.shape.OvalShape

class TourRunnable(val activity: MainActivity): Runnable {

    override fun run() {
        // The second addHighlight call passes nine parameters at once: option buttons use an oval
        // shape, their text labels use activity.shapeForLabelFab, and all share the
        // layout_tour_null tip layout.
        Lighter.with(activity)
            .addHighlight(
                LighterParameter.Builder()
                    .setHighlightedViewId(br.com.tave.tavepharma.R.id.fabAdd).setTipLayoutId(R.layout.layout_tour_order_fab_add)
                    .setLighterShape(OvalShape()).setTipViewRelativeDirection(0).setTipViewRelativeOffset(MarginOffset(0, 50, -24, 0))
                    .build()
            )
            // highlight layout tour
            .addHighlight(
                LighterParameter.Builder()
                    .setHighlightedViewId(R.id.fabAddOrderCamera).setTipLayoutId(R.layout.layout_tour_null)
                    .setLighterShape(OvalShape()).build(),
                LighterParameter.Builder()
                    .setHighlightedViewId(R.id.textAddOrderCamera).setTipLayoutId(R.layout.layout_tour_null)
                    .setLighterShape(activity.shapeForLabelFab).build(),
                LighterParameter.Builder()
                    .setHighlightedViewId(R.id.fabAddOrderBarcode).setTipLayoutId(R.layout.layout_tour_null)
                    .setLighterShape(OvalShape()).build(),
                LighterParameter.Builder()
                    .setHighlightedViewId(R.id.textAddOrderBarcode).setTipLayoutId(R.layout.layout_tour_null)
                    .setLighterShape(activity.shapeForLabelFab).build(),
                LighterParameter.Builder()
                    .setHighlightedViewId(R.id.fabAddOrderGallery).setTipLayoutId(R.layout.layout_tour_null)
                    .setLighterShape(OvalShape()).build(),
                LighterParameter.Builder()
                    .setHighlightedViewId(R.id.textAddOrderGallery).setTipLayoutId(R.layout.layout_tour_null)
                    .setLighterShape(activity.shapeForLabelFab).build(),
                LighterParameter.Builder()
                    .setHighlightedViewId(R.id.fabAddOrderText).setTipLayoutId(R.layout.layout_tour_null)
                    .setLighterShape(OvalShape()).build(),
                LighterParameter.Builder()
                    .setHighlightedViewId(R.id.textAddOrderText).setTipLayoutId(R.layout.layout_tour_null)
                    .setLighterShape(activity.shapeForLabelFab).build(),
                LighterParameter.Builder()
                    .setHighlightedViewId(R.id.layoutFabAdd).setTipLayoutId(R.layout.layout_tour_null)
                    .setLighterShape(OvalShape()).build()
            ).also {
                // step counter shared by both listeners
                val step = Ref.IntRef()
                // The counter starts at zero, and because IntRef is a single mutable box, a change
                // made by either listener is seen by the other.
                step.element = 0
                // In this ARGB string, alpha BF over black gives a dimmed backdrop of about 75
                // percent opacity.
                it.setBackgroundColor(Color.parseColor("#BF000000"))
                // Automatic advancing is off, and the click listener receives the Lighter instance
                // itself along with the counter.
                it.setAutoNext(false)
                // Here this is the TourRunnable, because also exposes the Lighter as it.
                it.setOnClickListener(TourViewClickListener(this, step, it))
                it.setOnLighterListener(TourLighterListener(this, step))
                it.show()
            }
    }

}
