package ui.gesture

import android.content.Context
import android.view.MotionEvent
import android.view.View
import za.b_2
import za.c_2
import za.f_2

/**
 * Routes taps to separate callbacks by the tag string that recognizer.l() returns in c().
 */
class DoubleTapGestureHandler(
    context: Context,
    private val onTapCallback: () -> Unit,
    private val onDoubleTapCallback: () -> Unit
) : TouchListener, b_2.b_3 {
    private val gestureDetector = c_2(null)

    private val doubleTapDetector = createDoubleTapDetector(context, this)
    private val tapDetector = createTapDetector(context, this)

    init {
        gestureDetector.a(tapDetector)
    }

    private fun createDoubleTapDetector(
        context: Context,
        listener: b_2.b_3
    ): f_2 {
        return f_2(context).apply {
            K(2)
            // Must stay equal to the "two_taps" branch in c(), or double taps reach no callback.
            C("two_taps")
            w(listener)
        }
    }

    private fun createTapDetector(
        context: Context,
        listener: b_2.b_3
    ): f_2 {
        return f_2(context).apply {
            // Must stay equal to the "tap" branch in c().
            C("tap")
            w(listener)
        }
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        return gestureDetector.c(view, motionEvent)
    }

    override fun c(recognizer: b_2) {
        // Tags without a branch are ignored, so no callback runs for them.
        when (recognizer.l()) {
            "tap" -> onTapCallback.invoke()
            "two_taps" -> onDoubleTapCallback.invoke()
        }
    }
}
