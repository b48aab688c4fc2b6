package it.sephiroth.android.library.uigestures

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewConfiguration

/**
 * Stand-in for the gesture library it.sephiroth.android.library.uigestures (iOS-style gesture
 * recognizers), which no Maven registry serves. Written from the app's calls, with only the members
 * that it calls. A recognizer reads the touch events that a [UIGestureRecognizerDelegate] hands it,
 * moves through [State] and tells its action listener at each reported state.
 */
abstract class UIGestureRecognizer(context: Context?) {

    enum class State { Possible, Began, Changed, Ended, Cancelled, Failed }

    interface OnActionListener {
        fun onGestureRecognized(recognizer: UIGestureRecognizer)
    }

    protected val touchSlop: Int = context?.let { ViewConfiguration.get(it).scaledTouchSlop } ?: 8
    protected val handler = Handler(Looper.getMainLooper())

    private var mTag: Any? = null
    private var mState = State.Possible
    private var mListener: OnActionListener? = null
    private var mCancelsTouchesInView = true
    private var mCurrentX = 0f
    private var mCurrentY = 0f
    private var requiredToFail: UIGestureRecognizer? = null
    /** What to do once [requiredToFail] has failed: this recognizer had met its own conditions. */
    private var pendingAction: (() -> Unit)? = null
    internal var delegate: UIGestureRecognizerDelegate? = null

    fun getTag(): Any? = mTag

    fun setTag(tag: Any?) {
        mTag = tag
    }

    fun setActionListener(listener: OnActionListener?) {
        mListener = listener
    }

    fun getState(): State = mState

    protected fun setState(state: State) {
        mState = state
        if (state == State.Failed || state == State.Cancelled) {
            pendingAction = null
            handler.removeCallbacksAndMessages(null)
        }
        delegate?.onStateChanged(this)
    }

    fun getCurrentLocationX(): Float = mCurrentX

    fun getCurrentLocationY(): Float = mCurrentY

    fun setCancelsTouchesInView(value: Boolean) {
        mCancelsTouchesInView = value
    }

    /** This recognizer reports only after [other] has failed; if [other] is recognized, this one fails. */
    fun requireFailureOf(other: UIGestureRecognizer?) {
        requiredToFail = other
    }

    /** Reads one touch event; returns true while the gesture is still possible or in progress. */
    open fun onTouchEvent(event: MotionEvent): Boolean {
        if (pendingAction != null || mState.isFinished()) return false
        mCurrentX = centroid(event, true)
        mCurrentY = centroid(event, false)
        return true
    }

    internal fun fail() = setState(State.Failed)

    internal fun resetIfFinished() {
        if (mState.isFinished() && pendingAction == null) {
            mState = State.Possible
            reset()
        }
    }

    /** Clears the recognizer's own tracking before a new gesture. */
    protected open fun reset() {}

    /** Runs [action] now, later once the required recognizer has failed, or fails this one. */
    protected fun whenAllowed(action: () -> Unit) {
        val required = requiredToFail
        when {
            required == null || required.mState == State.Failed || required.mState == State.Cancelled -> action()
            required.mState == State.Possible -> pendingAction = action
            else -> setState(State.Failed)
        }
    }

    /** Called by the delegate when [other] changed state. */
    internal fun onOtherStateChanged(other: UIGestureRecognizer) {
        if (other !== requiredToFail || pendingAction == null) return
        when (other.mState) {
            State.Failed, State.Cancelled -> pendingAction?.also { pendingAction = null }?.invoke()
            State.Possible -> {}
            else -> setState(State.Failed)
        }
    }

    /** Sets [state] and tells the action listener. */
    protected fun report(state: State) {
        setState(state)
        mListener?.onGestureRecognized(this)
    }

    protected fun centroid(event: MotionEvent, x: Boolean): Float {
        val skip = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
        var sum = 0f
        var count = 0
        for (i in 0 until event.pointerCount) {
            if (i == skip) continue
            sum += if (x) event.getX(i) else event.getY(i)
            count++
        }
        return if (count == 0) 0f else sum / count
    }

    private fun State.isFinished() = this == State.Ended || this == State.Failed || this == State.Cancelled
}
