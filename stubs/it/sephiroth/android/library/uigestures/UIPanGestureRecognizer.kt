package it.sephiroth.android.library.uigestures

import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import kotlin.math.hypot

/**
 * Stand-in (see [UIGestureRecognizer]): recognizes fingers, between the minimum and maximum
 * number, moving past the touch slop. It reports Began, Changed on each move (with the vertical
 * movement since the previous report in [getTranslationY]) and Ended with the release velocity.
 */
open class UIPanGestureRecognizer(context: Context?) : UIGestureRecognizer(context) {

    private var minTouches = 1
    private var maxTouches = Int.MAX_VALUE
    private var startX = 0f
    private var startY = 0f
    private var lastY = 0f
    private var translationY = 0f
    private var velocityY = 0f
    private var velocityTracker: VelocityTracker? = null

    fun setMinimumNumberOfTouches(count: Int) {
        minTouches = count
    }

    fun setMaximumNumberOfTouches(count: Int) {
        maxTouches = count
    }

    /** Vertical movement in pixels since the previous report. */
    fun getTranslationY(): Float = translationY

    fun hasVelocity(): Boolean = velocityY != 0f

    /** Vertical velocity in pixels per second when the pan ended. */
    fun getVelocityY(): Float = velocityY

    override fun reset() {
        translationY = 0f
        velocityY = 0f
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!super.onTouchEvent(event)) return false
        val began = getState() == State.Began || getState() == State.Changed
        val x = getCurrentLocationX()
        val y = getCurrentLocationY()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                velocityTracker?.recycle()
                velocityTracker = VelocityTracker.obtain()
                startX = x
                startY = y
                lastY = y
            }
            // A finger more or less moves the centroid; the movement goes on from the new one.
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> lastY = y
            MotionEvent.ACTION_MOVE -> if (began) {
                translationY = y - lastY
                lastY = y
                report(State.Changed)
            } else if (hypot(x - startX, y - startY) > touchSlop) {
                if (event.pointerCount in minTouches..maxTouches) {
                    translationY = y - lastY
                    lastY = y
                    whenAllowed { report(State.Began) }
                } else {
                    setState(State.Failed)
                }
            }
            MotionEvent.ACTION_UP -> if (began) {
                velocityTracker?.addMovement(event)
                velocityTracker?.computeCurrentVelocity(1000)
                velocityY = velocityTracker?.yVelocity ?: 0f
                translationY = 0f
                report(State.Ended)
            } else {
                setState(State.Failed)
            }
            MotionEvent.ACTION_CANCEL -> if (began) report(State.Cancelled) else setState(State.Failed)
        }
        if (event.actionMasked != MotionEvent.ACTION_UP) velocityTracker?.addMovement(event)
        return getState() != State.Failed
    }
}
