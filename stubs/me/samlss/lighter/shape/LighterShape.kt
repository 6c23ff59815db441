// Stand-in for the Lighter guide library's highlight shapes (me.samlss.lighter).
package me.samlss.lighter.shape

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

abstract class LighterShape {
    abstract fun draw(canvas: Canvas, rect: RectF, paint: Paint)
}

class OvalShape : LighterShape() {
    override fun draw(canvas: Canvas, rect: RectF, paint: Paint) = canvas.drawOval(rect, paint)
}

class RectShape(private val radius: Float = 12f) : LighterShape() {
    override fun draw(canvas: Canvas, rect: RectF, paint: Paint) = canvas.drawRoundRect(rect, radius, radius, paint)
}
