/*
 * Turns touch events into a callback carrying the tap position. onTouch passes every event to a
 * delegate holding one tap recognizer, which reports back to this object.
 */
package ui.gesture

import android.content.Context
import android.view.MotionEvent
import android.view.View
import it.sephiroth.android.library.uigestures.UIGestureRecognizer
import it.sephiroth.android.library.uigestures.UIGestureRecognizerDelegate
import it.sephiroth.android.library.uigestures.UITapGestureRecognizer

class SingleTapGestureHandler(
    context: Context,
    private val onTapCallback: (x: Float, y: Float) -> Unit
) : TouchListener, UIGestureRecognizer.OnActionListener {
    /**
     * Created with null; the recognizer is added in init, and each event's view arrives through
     * onTouch.
     */
    private val gestureDetector = UIGestureRecognizerDelegate(null)

    private val tapDetector = createTapDetector(context, this)

    /**
     * Runs after tapDetector is set, because properties and init blocks run in declaration order.
     */
    init {
        gestureDetector.addGestureRecognizer(tapDetector)
    }

    private fun createTapDetector(
        context: Context,
        listener: UIGestureRecognizer.OnActionListener
    ): UITapGestureRecognizer {
        return UITapGestureRecognizer(context).apply {
            // Must stay equal to the tag matched in onGestureRecognized(); any other tag reaches no callback.
            setTag("tap")
            setActionListener(listener)
        }
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(view, motionEvent)
    }

    override fun onGestureRecognized(recognizer: UIGestureRecognizer) {
        // Only "tap" is handled, with getCurrentLocationX() passed as x and getCurrentLocationY() as y.
        when (recognizer.getTag()) {
            "tap" -> onTapCallback.invoke(recognizer.getCurrentLocationX(), recognizer.getCurrentLocationY())
        }
    }
}
