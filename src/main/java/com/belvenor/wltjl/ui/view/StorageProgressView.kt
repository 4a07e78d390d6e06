/*
 * Draws a used fraction as a ring when the view is square, or else as a bar filled from the left.
 * progress keeps the value last set, while shown is what onDraw paints. An animated set moves
 * shown from 0 to that value over 800 ms.
 */
package com.belvenor.wltjl.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.belvenor.wltjl.R

/** The used share of the storage: a ring in a square view, a bar otherwise. */
class StorageProgressView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /** The used fraction, 0..1. */
    var progress = 0f
        private set
    private var shown = 0f
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.track) }
    private val used = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.accent) }
    private val box = RectF()

    fun setProgress(fraction: Float, animate: Boolean = false) {
        // Set at once, so the getter gives the target even mid-animation; the value is not
        // clamped.
        progress = fraction
        if (animate) {
            ValueAnimator.ofFloat(0f, fraction).apply {
                duration = 800
                addUpdateListener { shown = it.animatedValue as Float; invalidate() }
            }.start()
        } else {
            shown = fraction
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (width == height) {
            // The stroke is an eighth of the side, e.g. 25 px for 200 px, and the box is inset by
            // half a stroke so the ring fits.
            val stroke = width / 8f
            track.style = Paint.Style.STROKE; track.strokeWidth = stroke
            used.style = Paint.Style.STROKE; used.strokeWidth = stroke
            box.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
            canvas.drawArc(box, 0f, 360f, false, track)
            // Starts at 12 o'clock and sweeps clockwise: a value of 0.25 draws 90 degrees.
            canvas.drawArc(box, -90f, 360f * shown, false, used)
        } else {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), track)
            canvas.drawRect(0f, 0f, width * shown, height.toFloat(), used)
        }
    }
}
