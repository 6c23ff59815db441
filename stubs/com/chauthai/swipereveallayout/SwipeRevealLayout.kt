// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout), served by no reachable registry: its front
// (last) child slides left, by touch or by open()/close(), to show the actions behind (its first child).
package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * This stub ignores the library's layout attributes, such as drag edge and mode, and only ever
 * slides the front child left.
 */
class SwipeRevealLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    interface SwipeListener {
        fun onClosed(view: SwipeRevealLayout?)
        fun onOpened(view: SwipeRevealLayout?)
        fun onSlide(view: SwipeRevealLayout?, slideOffset: Float)
    }

    private var swipeListener: SwipeListener? = null
    private var downX = 0f
    private var downOffset = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val front get() = getChildAt(childCount - 1)
    private val actionsWidth get() = getChildAt(0).width.toFloat()

    fun setSwipeListener(listener: SwipeListener) {
        swipeListener = listener
    }

    fun open(animation: Boolean) = slideTo(-actionsWidth, animation)

    fun close(animation: Boolean) = slideTo(0f, animation)

    private fun slideTo(offset: Float, animation: Boolean) {
        front.animate().translationX(offset).setDuration(if (animation) 250 else 0).withEndAction {
            if (offset == 0f) swipeListener?.onClosed(this) else swipeListener?.onOpened(this)
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            downX = event.x
            downOffset = front.translationX
        }
        return event.actionMasked == MotionEvent.ACTION_MOVE && abs(event.x - downX) > touchSlop
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                front.translationX = (downOffset + event.x - downX).coerceIn(-actionsWidth, 0f)
                swipeListener?.onSlide(this, -front.translationX / actionsWidth)
            }
            // This stub settles open or closed by the half-width mark alone, while the library
            // also takes fling speed into account.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (front.translationX < -actionsWidth / 2) open(true) else close(true)
        }
        return true
    }
}
