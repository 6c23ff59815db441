// Stand-in for the Lighter guide library's highlight parameters (me.samlss.lighter).
package me.samlss.lighter.parameter

import me.samlss.lighter.shape.LighterShape
import me.samlss.lighter.shape.RectShape

class LighterParameter {
    var highlightedViewId = 0
    var tipLayoutId = 0
    var lighterShape: LighterShape = RectShape()
    var tipViewRelativeDirection = 3
    var tipViewRelativeOffset = MarginOffset(0, 0, 0, 0)

    /**
     * This stub's builder takes only ids, while the library's also accepts the highlighted and tip
     * views themselves.
     */
    class Builder {
        private val parameter = LighterParameter()

        fun setHighlightedViewId(id: Int) = apply { parameter.highlightedViewId = id }

        fun setTipLayoutId(id: Int) = apply { parameter.tipLayoutId = id }

        fun setLighterShape(shape: LighterShape) = apply { parameter.lighterShape = shape }

        fun setTipViewRelativeDirection(direction: Int) = apply { parameter.tipViewRelativeDirection = direction }

        fun setTipViewRelativeOffset(offset: MarginOffset) = apply { parameter.tipViewRelativeOffset = offset }

        fun build() = parameter
    }
}

class MarginOffset(val leftMargin: Int, val rightMargin: Int, val topMargin: Int, val bottomMargin: Int)
