/*
 * Draws seven dots evenly spaced around the view's centre, with their spread and size both derived
 * from one progress value. The value can be set directly or through the FloatProperty
 * DOTS_PROGRESS. Each set triggers a redraw, and onDraw recomputes every dot from the progress and
 * the current view size.
 */
package co.pritetix.redffinanciers.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.FloatProperty
import android.view.View
import androidx.core.content.ContextCompat
import co.pritetix.redffinanciers.R
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * A burst of dots around the view's centre: as dotsProgress runs from 0 to 1 the dots move out
 * and shrink; nothing is drawn at 0 or 1.
 */
class DotsViewTemp(context: Context, attributeSet: AttributeSet?) : View(context, attributeSet) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.green_dark) }

    var dotsProgress = 0f
        set(value) {
            field = value
            // Invalidating on every set is what makes a change in progress redraw the dots.
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        if (dotsProgress <= 0f || dotsProgress >= 1f) return
        // For a 200 by 100 view maxRadius is 50, so at progress 0.5 the dots sit 20 from the
        // centre with radius 2.5. As progress nears 1 the distance grows toward 40 and the radius
        // shrinks toward 0.
        val maxRadius = min(width, height) / 2f
        val distance = maxRadius * 0.8f * dotsProgress
        val dotRadius = maxRadius / 10f * (1f - dotsProgress)
        for (i in 0 until DOTS_COUNT) {
            // Dots are 2π/7 apart, starting on the positive x axis.
            val angle = 2 * Math.PI * i / DOTS_COUNT
            canvas.drawCircle(width / 2f + distance * cos(angle).toFloat(), height / 2f + distance * sin(angle).toFloat(), dotRadius, paint)
        }
    }

    companion object {
        private const val DOTS_COUNT = 7

        val DOTS_PROGRESS = object : FloatProperty<DotsViewTemp>("dotsProgress") {
            override fun setValue(view: DotsViewTemp, value: Float) {
                view.dotsProgress = value
            }

            override fun get(view: DotsViewTemp) = view.dotsProgress
        }
    }
}
