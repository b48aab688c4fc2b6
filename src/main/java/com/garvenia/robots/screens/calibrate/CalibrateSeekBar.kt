/*
 * Horizontal slider that turns a touch position into an integer and publishes it through a
 * BehaviorSubject exposed as events. onLayout works out maxTranslation, the farthest the handle
 * may move from the centre. onTouchEvent clamps the touch offset to that range, moves the handle,
 * converts the offset with valueFromTranslation, emits the value and refreshes the handle's label.
 * dispatchDraw paints a track drawable behind the handle.
 */
package com.garvenia.robots.screens.calibrate

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.daftmobile.Skribots.v2.R
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlin.math.roundToInt

class CalibrateSeekBar(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {
    companion object {
        private const val DEFAULT_MIN_VALUE = 20
        private const val DEFAULT_MAX_VALUE = 20
    }

    /**
     * Created holding DEFAULT_MIN_VALUE, but init emits 0 right away, so 0 is the value
     * subscribers see before any touch.
     */
    private val valueSubject = BehaviorSubject.createDefault(DEFAULT_MIN_VALUE)
    private val handle = createHandleView()
    private val visibleRect = Rect()
    private val visibleRectF = RectF()
    private val bounds = Rect()

    private var minValue = 0
    private var maxTranslation = 0.0f
    private var maxValue = DEFAULT_MAX_VALUE
    private var trackDrawable: Drawable? = null

    val events: Observable<Int> = valueSubject

    init {
        addView(handle)
        trackDrawable = ContextCompat.getDrawable(context, R.drawable.seek_bar_bg)
        (events as BehaviorSubject<Int>).onNext(0)

        updateLabel()
    }

    /**
     * Used only for ACTION_DOWN, so a tap glides the handle over 120 ms while drags and release
     * move it instantly.
     */
    private fun animateHandleTo(translation: Float) {
        ViewCompat.animate(handle)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setDuration(120)
            .translationX(translation)
    }

    private fun createHandleView(): View {
        val inflater = LayoutInflater.from(context)
        val handle = inflater.inflate(R.layout.remote_handle_button, this, false)

        val bg = handle.resources.getDimension(R.dimen.remote_handle_button_elevation)
        ViewCompat.setElevation(handle, bg)

        return handle
    }

    private fun valueFromTranslation(buttonTranslation: Float): Int {
        // Maps translations from -maxTranslation to +maxTranslation onto a fraction from 0 to 1.
        // With minValue 0 and maxValue 20, -maxTranslation gives fraction 0, value 0 and result
        // -10; translation 0 gives 0.5, 10 and result 0; +maxTranslation gives 1, 20 and result
        // 10.
        val fraction = 1 - ((maxTranslation - buttonTranslation) / (maxTranslation * 2))
        val value = (maxValue - minValue) * fraction
        return value.roundToInt() - maxValue / 2
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Offset of the touch from the view's horizontal centre, limited to plus or minus
        // maxTranslation. For example, with maxTranslation 160 on a 400 px wide view, a touch at x
        // 380 gives 180, which is clamped to 160.
        fun clampTranslation(event: MotionEvent) = (event.x - width / 2.0f)
            .coerceAtLeast(-maxTranslation)
            .coerceAtMost(maxTranslation)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val translation = clampTranslation(event)
                animateHandleTo(translation)

                valueSubject.onNext((valueFromTranslation(translation)))

                updateLabel()
            }
            MotionEvent.ACTION_UP -> {
                val translation = clampTranslation(event)
                handle.translationX = translation

                valueSubject.onNext((valueFromTranslation(translation)))

                updateLabel()
            }
            MotionEvent.ACTION_MOVE -> {
                val translation = clampTranslation(event)
                handle.translationX = translation

                valueSubject.onNext((valueFromTranslation(translation)))

                updateLabel()
            }
        }

        // Returning true for every event keeps this view receiving the MOVE and UP events of the
        // same gesture.
        return true
    }

    private fun updateLabel() {
        val text = valueSubject.value.toString()
        setButtonLabel(text)
    }

    val sliderValue: String
        get() = valueSubject.value.toString()

    private fun setButtonLabel(text: String) {
        handle.findViewById<TextView>(R.id.button_label)?.text = text
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        if (changed) {
            getLocalVisibleRect(visibleRect)
            visibleRectF.set(visibleRect)
        }

        // Recomputed on every layout from the visible rect captured when the bounds change. For
        // example, visible width 400, handle width 60 and top padding 10 give 200 - 30 - 10 = 160.
        maxTranslation = visibleRectF.width() / 2 - handle.width / 2 - paddingTop
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The track is a band reaching 30 dp above and below the vertical centre across the full
        // canvas width. Drawing it before super.dispatchDraw keeps the handle on top of it.
        val extend = 30 * resources.displayMetrics.density
        bounds.set(
            0,
            (canvas.height / 2 - extend).toInt(),
            canvas.width,
            (canvas.height / 2 + extend).toInt()
        )

        trackDrawable?.bounds = bounds
        trackDrawable?.draw(canvas)

        super.dispatchDraw(canvas)
    }
}
