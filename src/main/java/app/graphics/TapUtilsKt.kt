/*
 * Decides whether a finished touch counts as a tap. The touch must last less than the system tap
 * timeout and end closer than the scaled touch slop to its start point.
 */
package app.graphics

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.hypot

fun View.isTap(lastEvent: MotionEvent, initialX: Float, initialY: Float): Boolean {
    val viewConfiguration = ViewConfiguration.get(context)
    val touchDuration = lastEvent.eventTime - lastEvent.downTime
    val touchDistance = hypot(lastEvent.x - initialX, lastEvent.y - initialY)

    return touchDuration < ViewConfiguration.getTapTimeout()
            && touchDistance < viewConfiguration.scaledTouchSlop
}
