package it.sephiroth.android.library.uigestures

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.hypot

/**
 * Stand-in (see [UIGestureRecognizer]): recognizes one finger tapping [setNumberOfTapsRequired]
 * times. A tap is a down and up that stays within the touch slop and lasts less than the long-press
 * timeout; each further tap must start within the double-tap timeout of the previous up.
 */
class UITapGestureRecognizer(context: Context?) : UIGestureRecognizer(context) {

    private var tapsRequired = 1
    private var taps = 0
    private var downX = 0f
    private var downY = 0f
    private var downTime = 0L
    private val failIfNoNextTap = Runnable { setState(State.Failed) }

    fun setNumberOfTapsRequired(count: Int) {
        tapsRequired = count
    }

    override fun reset() {
        taps = 0
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!super.onTouchEvent(event)) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                handler.removeCallbacks(failIfNoNextTap)
                downX = event.x
                downY = event.y
                downTime = event.eventTime
            }
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_CANCEL -> setState(State.Failed)
            MotionEvent.ACTION_MOVE ->
                if (hypot(event.x - downX, event.y - downY) > touchSlop) setState(State.Failed)
            MotionEvent.ACTION_UP -> {
                if (event.eventTime - downTime > ViewConfiguration.getLongPressTimeout()) {
                    setState(State.Failed)
                } else if (++taps < tapsRequired) {
                    handler.postDelayed(failIfNoNextTap, ViewConfiguration.getDoubleTapTimeout().toLong())
                } else {
                    whenAllowed { report(State.Ended) }
                }
            }
        }
        return getState() != State.Failed
    }
}
