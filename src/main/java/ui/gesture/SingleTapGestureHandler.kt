package ui.gesture

import android.content.Context
import android.view.MotionEvent
import android.view.View
import za.b_2
import za.c_2
import za.f_2

/**
 * Forwards each tap with the coordinates read from the recognizer.
 */
class SingleTapGestureHandler(
    context: Context,
    private val onTapCallback: (x: Float, y: Float) -> Unit
) : TouchListener, b_2.b_3 {
    private val gestureDetector = c_2(null)

    private val tapDetector = createTapDetector(context, this)

    init {
        gestureDetector.a(tapDetector)
    }

    private fun createTapDetector(
        context: Context,
        listener: b_2.b_3
    ): f_2 {
        return f_2(context).apply {
            // Must stay equal to the tag matched in c(); any other tag reaches no callback.
            C("tap")
            w(listener)
        }
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        return gestureDetector.c(view, motionEvent)
    }

    override fun c(recognizer: b_2) {
        // Only "tap" is handled, with g() passed as x and h() as y.
        when (recognizer.l()) {
            "tap" -> onTapCallback.invoke(recognizer.g(), recognizer.h())
        }
    }
}
