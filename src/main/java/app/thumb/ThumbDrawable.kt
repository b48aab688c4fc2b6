/*
 * Draws a slider thumb as three circles around one center: a filled halo at the full radius, a
 * thin stroke ring inside it, and a filled thumb whose radius is multiplied by scale. One Paint is
 * reused, so each step sets its color and style before drawing. toState saves radius, halo color,
 * stroke color and scale, and applyState restores them. The thumb color is saved in neither
 * direction and is set only through setThumbColor.
 */
package app.thumb

import android.graphics.Canvas
import android.graphics.Paint
import app.graphics.clamp

class ThumbDrawable {

    private var centerX = 0f
    private var centerY = 0f

    var radius: Int = 0
    var haloColor: Int = 0
    var strokeColor: Int = 0
    private var thumbColor: Int = 0
    var scale: Float = 0f
        set(value) {
            // Kept within 0 to 1, so a value of 1.5 becomes 1 and the thumb never grows past the
            // halo.
            field = clamp(value, 0f, 1f)
        }

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 1f
    }

    private fun drawThumb(canvas: Canvas) {
        val scaledRadius = radius * scale
        paint.apply {
            color = thumbColor
            style = Paint.Style.FILL
        }
        canvas.drawCircle(centerX, centerY, scaledRadius, paint)
    }

    private fun drawStroke(canvas: Canvas) {
        // A stroke is centered on its path, so pulling the radius in by half the width keeps the
        // ring inside the halo; radius 10 draws at 9.5 and covers 9 to 10.
        val strokeInset = paint.strokeWidth / 2f
        val scaledRadius = radius - strokeInset

        paint.apply {
            color = strokeColor
            style = Paint.Style.STROKE
        }
        canvas.drawCircle(centerX, centerY, scaledRadius, paint)
    }

    private fun drawHalo(canvas: Canvas) {
        val scaledRadius = radius.toFloat()
        paint.apply {
            color = haloColor
            style = Paint.Style.FILL
        }
        canvas.drawCircle(centerX, centerY, scaledRadius, paint)
    }

    /**
     * The order sets the layering: the halo goes at the bottom, then the ring, then the thumb on
     * top.
     */
    fun draw(canvas: Canvas) {
        drawHalo(canvas)
        drawStroke(canvas)
        drawThumb(canvas)
    }

    fun applyState(state: ThumbState) {
        radius = state.radius
        // The state's thumbColor slot carries the halo color, just as toState fills it.
        haloColor = state.thumbColor
        strokeColor = state.strokeColor
        scale = state.scale
    }

    fun toState(): ThumbState {
        return ThumbState(this)
    }

    fun setCenter(centerX: Float, centerY: Float) {
        this.centerX = centerX
        this.centerY = centerY
    }

    fun setThumbColor(color: Int) {
        this.thumbColor = color
    }
}
