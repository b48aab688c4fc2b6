package com.github.antonpopoff.colorwheel

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

/**
 * Stand-in for the colour-wheel view com.github.antonpopoff:colorwheel, which no Maven registry
 * serves. Only the members that the app calls. A disc of full-brightness colours: the hue follows
 * the angle around the centre, the saturation the distance from it (white in the middle). A touch
 * picks the colour under the finger; setting a colour moves the thumb to it. Both tell
 * [colorChangeListener].
 */
class ColorWheel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var colorChangeListener: ((Int) -> Unit)? = null

    /** Hue in degrees (0..360) and saturation (0..1) of the picked colour. */
    private var hue = 0f
    private var saturation = 0f

    private val wheelPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
        color = Color.DKGRAY
    }

    private val centerX get() = width / 2f
    private val centerY get() = height / 2f
    private val radius get() = min(width, height) / 2f

    val rgb: Int get() = Color.HSVToColor(floatArrayOf(hue, saturation, 1f))

    fun setRgb(r: Int, g: Int, b: Int) {
        val hsv = FloatArray(3)
        Color.RGBToHSV(r, g, b, hsv)
        hue = hsv[0]
        saturation = hsv[1]
        invalidate()
        colorChangeListener?.invoke(rgb)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (radius <= 0f) return
        val hues = IntArray(7) { Color.HSVToColor(floatArrayOf(it * 60f, 1f, 1f)) }
        // Sweep gradients go clockwise from 3 o'clock, as the angle of a touch does on screen.
        val sweep = SweepGradient(centerX, centerY, hues, null)
        val whiteCentre = RadialGradient(centerX, centerY, radius, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP)
        wheelPaint.shader = ComposeShader(sweep, whiteCentre, PorterDuff.Mode.SRC_OVER)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (radius <= 0f) return
        canvas.drawCircle(centerX, centerY, radius, wheelPaint)
        val angle = Math.toRadians(hue.toDouble())
        val distance = saturation * radius
        val thumbX = centerX + (distance * cos(angle)).toFloat()
        val thumbY = centerY + (distance * sin(angle)).toFloat()
        canvas.drawCircle(thumbX, thumbY, radius / 12f, thumbPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                if (radius <= 0f) return false
                parent?.requestDisallowInterceptTouchEvent(true)
                val dx = event.x - centerX
                val dy = event.y - centerY
                hue = ((Math.toDegrees(atan2(dy, dx).toDouble()) + 360) % 360).toFloat()
                saturation = min(1f, hypot(dx, dy) / radius)
                invalidate()
                colorChangeListener?.invoke(rgb)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> return true
        }
        return super.onTouchEvent(event)
    }
}
