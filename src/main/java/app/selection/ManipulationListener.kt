/*
 * Turns long presses into move or copy requests for the item under the finger. A one-finger press
 * yields a MoveEvent and a two-finger press a CopyEvent, each built from the adapter position and
 * the touch point in item coordinates. Events are emitted only in the Began state, so one press
 * gives at most one event.
 */
package app.selection

import android.graphics.Point
import android.graphics.PointF
import app.cyrorex.ManipulationDetector
import app.cyrorex.ManipulationEvent
import app.cyrorex.ManipulationEvent.CopyEvent
import app.cyrorex.ManipulationEvent.MoveEvent
import it.sephiroth.android.library.uigestures.UIGestureRecognizer
import it.sephiroth.android.library.uigestures.UILongPressGestureRecognizer
import io.reactivex.subjects.PublishSubject
import io.reactivex.Observable

class ManipulationListener(private val recyclerHelper: RecyclerSelectionHelper) : ManipulationDetector,
    UIGestureRecognizer.OnActionListener {

    /**
     * This is a var because reset replaces it. Current subscribers see completion and must call
     * observeManipulations again to receive later events.
     */
    private var manipulationEvents = PublishSubject.create<ManipulationEvent>()

    override fun observeManipulations(): Observable<ManipulationEvent> {
        return manipulationEvents
    }

    fun reset() {
        manipulationEvents.onComplete()
        manipulationEvents = PublishSubject.create()
    }

    override fun onGestureRecognized(recognizer: UIGestureRecognizer) {
        when (recognizer) {
            is UILongPressGestureRecognizer -> {
                val point = PointF(recognizer.getCurrentLocationX(), recognizer.getCurrentLocationY())
                if (recognizer.getState() == UIGestureRecognizer.State.Began) {
                    when (recognizer.getTag()) {
                        "one_finger_press" -> emitEventAt(point, ::MoveEvent)
                        "two_finger_press" -> emitEventAt(point, ::CopyEvent)
                    }
                }
            }
        }
    }

    private fun emitEventAt(point: PointF, factory: (Int, Point) -> ManipulationEvent) {
        // Nothing is emitted when either the adapter position or the item point cannot be found
        // for the touch.
        recyclerHelper.getPositionAt(point)?.also { position ->
            val itemPoint = recyclerHelper.toItemPoint(point) ?: return@also
            val event = factory(position, itemPoint)
            manipulationEvents.onNext(event)
        }
    }

}
