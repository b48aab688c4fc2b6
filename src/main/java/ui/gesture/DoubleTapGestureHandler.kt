/*
 * Turns raw touch events into tap and double-tap callbacks. onTouch feeds each event to one
 * recognizer delegate holding two tap recognizers, and one of them needs two taps. Both report
 * back to this object, which picks the callback by the recognizer's tag. The single-tap recognizer
 * waits for the double-tap one to fail.
 */
package ui.gesture

import android.content.Context
import android.view.MotionEvent
import android.view.View
import it.sephiroth.android.library.uigestures.UIGestureRecognizer
import it.sephiroth.android.library.uigestures.UIGestureRecognizerDelegate
import it.sephiroth.android.library.uigestures.UITapGestureRecognizer

/**
 * Routes taps to separate callbacks by the tag string that recognizer.getTag() returns in onGestureRecognized().
 */
class DoubleTapGestureHandler(
    context: Context,
    private val onTapCallback: () -> Unit,
    private val onDoubleTapCallback: () -> Unit
) : TouchListener, UIGestureRecognizer.OnActionListener {
    private val gestureDetector = UIGestureRecognizerDelegate(null)

    /**
     * Both recognizers are built during property initialization, with this as listener, before the
     * init block wires them together.
     */
    private val doubleTapDetector = createDoubleTapDetector(context, this)
    private val tapDetector = createTapDetector(context, this)

    init {
        // Without this dependency, the first tap of a double tap would also fire onTapCallback.
        tapDetector.requireFailureOf(doubleTapDetector)
        gestureDetector.addGestureRecognizer(tapDetector)
        gestureDetector.addGestureRecognizer(doubleTapDetector)
    }

    private fun createDoubleTapDetector(
        context: Context,
        listener: UIGestureRecognizer.OnActionListener
    ): UITapGestureRecognizer {
        return UITapGestureRecognizer(context).apply {
            setNumberOfTapsRequired(2)
            // Must stay equal to the "two_taps" branch in onGestureRecognized(), or double taps reach no callback.
            setTag("two_taps")
            setActionListener(listener)
        }
    }

    private fun createTapDetector(
        context: Context,
        listener: UIGestureRecognizer.OnActionListener
    ): UITapGestureRecognizer {
        return UITapGestureRecognizer(context).apply {
            // Must stay equal to the "tap" branch in onGestureRecognized().
            setTag("tap")
            setActionListener(listener)
        }
    }

    /**
     * Passes the delegate's result through unchanged.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(view, motionEvent)
    }

    override fun onGestureRecognized(recognizer: UIGestureRecognizer) {
        when (recognizer.getTag()) {
            "tap" -> onTapCallback.invoke()
            "two_taps" -> onDoubleTapCallback.invoke()
        }
    }
}
