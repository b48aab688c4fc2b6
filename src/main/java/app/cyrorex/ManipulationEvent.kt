/*
 * Closed set of two gestures, each carrying the touched item position and the touch point.
 */
package app.cyrorex

import android.graphics.Point

sealed class ManipulationEvent(val position: Int, val touchPoint: Point) {
    class CopyEvent(position: Int, touchPoint: Point) : ManipulationEvent(position, touchPoint)
    class MoveEvent(position: Int, touchPoint: Point) : ManipulationEvent(position, touchPoint)
}
