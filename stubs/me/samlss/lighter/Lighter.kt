// Stand-in for the Lighter guide library (me.samlss.lighter), served by no reachable registry: an overlay
// that dims the screen, marks each highlighted view with its shape and shows its tip, a step at a time.
package me.samlss.lighter

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import me.samlss.lighter.parameter.LighterParameter

class Lighter private constructor(private val activity: Activity) {
    companion object {
        fun with(activity: Activity) = Lighter(activity)
    }

    private val steps = mutableListOf<Array<out LighterParameter>>()
    private var step = 0
    private var backgroundColor = 0x99000000.toInt()
    private var autoNext = true
    private var onClickListener: View.OnClickListener? = null
    private var onLighterListener: OnLighterListener? = null
    private val root get() = activity.window.decorView as ViewGroup
    private val overlay = object : FrameLayout(activity) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 6f; color = Color.WHITE }

        override fun onDraw(canvas: Canvas) {
            canvas.drawColor(backgroundColor)
            steps[step].forEachIndexed { i, parameter ->
                val view = activity.findViewById<View>(parameter.highlightedViewId) ?: return@forEachIndexed
                val at = IntArray(2).also { view.getLocationInWindow(it) }
                val rect = RectF(at[0].toFloat(), at[1].toFloat(), at[0] + view.width.toFloat(), at[1] + view.height.toFloat())
                // This stub only strokes the shape's outline in white over the dimmed screen,
                // while the library clears the shape out of the dim so the highlighted view shows
                // through.
                parameter.lighterShape.draw(canvas, rect, paint)
                place(getChildAt(i), rect, parameter)
            }
        }
    }.apply {
        setWillNotDraw(false)
        setOnClickListener { view ->
            if (onClickListener != null) onClickListener!!.onClick(view) else if (autoNext) next()
        }
    }

    fun addHighlight(vararg parameters: LighterParameter) = apply { steps.add(parameters) }

    fun setBackgroundColor(color: Int) = apply { backgroundColor = color }

    fun setAutoNext(autoNext: Boolean) = apply { this.autoNext = autoNext }

    fun setOnClickListener(listener: View.OnClickListener) = apply { onClickListener = listener }

    fun setOnLighterListener(listener: OnLighterListener) = apply { onLighterListener = listener }

    fun show() {
        root.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        showStep(0)
    }

    fun next() = if (step + 1 < steps.size) showStep(step + 1) else dismiss()

    fun dismiss() {
        root.removeView(overlay)
        onLighterListener?.onDismiss()
    }

    private fun showStep(index: Int) {
        step = index
        overlay.removeAllViews()
        steps[index].forEach { overlay.addView(LayoutInflater.from(activity).inflate(it.tipLayoutId, overlay, false)) }
        overlay.invalidate()
        onLighterListener?.onShow(index)
    }

    /** Puts the tip beside the highlight (direction 0 left, 1 above, 2 right, 3 below), moved by the offset's margins. */
    private fun place(tip: View, rect: RectF, parameter: LighterParameter) = with(parameter.tipViewRelativeOffset) {
        val direction = parameter.tipViewRelativeDirection
        tip.x = (if (direction == 0) rect.left - tip.width else if (direction == 2) rect.right else rect.left) + leftMargin - rightMargin
        tip.y = (if (direction == 1) rect.top - tip.height else if (direction == 3) rect.bottom else rect.top) + topMargin - bottomMargin
    }
}

interface OnLighterListener {
    /** A step is shown; [index] counts from 0. */
    fun onShow(index: Int)

    fun onDismiss()
}
