package it.sephiroth.android.library.uigestures

import android.view.MotionEvent
import android.view.View

/**
 * Stand-in (see [UIGestureRecognizer]): hands each touch event of a view to its recognizers. Once a
 * continuous recognizer (pan, long press) has begun, the others that had not yet recognized fail,
 * unless [callback] lets both go on; a recognizer that waits for another one to fail hears of it here.
 */
class UIGestureRecognizerDelegate(private val callback: Callback?) {

    interface Callback {
        fun shouldRecognizeSimultaneouslyWithGestureRecognizer(
            recognizer: UIGestureRecognizer,
            other: UIGestureRecognizer
        ): Boolean
    }

    private val recognizers = mutableListOf<UIGestureRecognizer>()

    fun addGestureRecognizer(recognizer: UIGestureRecognizer) {
        recognizer.delegate = this
        recognizers.add(recognizer)
    }

    fun clearGestures() {
        recognizers.forEach { it.delegate = null }
        recognizers.clear()
    }

    /** Returns true while any recognizer still follows the gesture. */
    @Suppress("UNUSED_PARAMETER")
    fun onTouchEvent(view: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            recognizers.forEach { it.resetIfFinished() }
        }
        var handled = false
        recognizers.toList().forEach { if (it.onTouchEvent(event)) handled = true }
        return handled
    }

    internal fun onStateChanged(recognizer: UIGestureRecognizer) {
        recognizers.toList().forEach { if (it !== recognizer) it.onOtherStateChanged(recognizer) }
        if (recognizer.getState() != UIGestureRecognizer.State.Began) return
        recognizers.toList().forEach {
            if (it !== recognizer && it.getState() == UIGestureRecognizer.State.Possible &&
                callback?.shouldRecognizeSimultaneouslyWithGestureRecognizer(recognizer, it) != true
            ) {
                it.fail()
            }
        }
    }
}
