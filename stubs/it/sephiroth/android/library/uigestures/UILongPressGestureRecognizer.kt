package it.sephiroth.android.library.uigestures

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.hypot

/**
 * Stand-in (see [UIGestureRecognizer]): recognizes [setNumberOfTouchesRequired] fingers held still
 * (within the touch slop) for [setMinimumPressDuration] ms. Then it reports Began, Changed on each
 * move and Ended when the last finger goes up.
 */
class UILongPressGestureRecognizer(context: Context?) : UIGestureRecognizer(context) {

    private var touchesRequired = 1
    private var pressDuration = ViewConfiguration.getLongPressTimeout().toLong()
    private var downX = 0f
    private var downY = 0f
    private val begin = Runnable { whenAllowed { report(State.Began) } }

    fun setNumberOfTouchesRequired(count: Int) {
        touchesRequired = count
    }

    fun setMinimumPressDuration(millis: Long) {
        pressDuration = millis
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!super.onTouchEvent(event)) return false
        val began = getState() == State.Began || getState() == State.Changed
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> if (!began) {
                handler.removeCallbacks(begin)
                downX = centroid(event, true)
                downY = centroid(event, false)
                when {
                    event.pointerCount == touchesRequired -> handler.postDelayed(begin, pressDuration)
                    event.pointerCount > touchesRequired -> setState(State.Failed)
                }
            }
            MotionEvent.ACTION_MOVE -> when {
                began -> report(State.Changed)
                hypot(getCurrentLocationX() - downX, getCurrentLocationY() - downY) > touchSlop -> setState(State.Failed)
            }
            MotionEvent.ACTION_POINTER_UP -> if (!began) setState(State.Failed)
            MotionEvent.ACTION_UP -> if (began) report(State.Ended) else setState(State.Failed)
            MotionEvent.ACTION_CANCEL -> if (began) report(State.Cancelled) else setState(State.Failed)
        }
        return getState() != State.Failed
    }
}
