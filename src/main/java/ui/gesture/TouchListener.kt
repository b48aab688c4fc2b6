/*
 * Declares the single touch callback that both gesture handlers implement.
 */
package ui.gesture

import android.view.MotionEvent
import android.view.View

interface TouchListener {
    fun onTouch(view: View, motionEvent: MotionEvent): Boolean
}
