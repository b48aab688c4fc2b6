/*
 * Turns recognized tap and pan gestures into a stream of SelectionEvents. A two-finger pan builds
 * a new selection, and a one-finger drag on a handle resizes an existing one. The range passed in
 * through select sets the touch areas reported by getAreas and helps decide whether a selection
 * counts as active. The latest emitted event, kept by a BehaviorSubject, decides which gesture
 * path runs. Which handle is being dragged lives in RecyclerSelectionHelper, and the drag
 * direction lives in SwipeDirectionTracker.
 */
package app.selection

import android.graphics.PointF
import android.graphics.RectF
import it.sephiroth.android.library.uigestures.UIGestureRecognizer
import it.sephiroth.android.library.uigestures.UIPanGestureRecognizer
import it.sephiroth.android.library.uigestures.UITapGestureRecognizer
import app.recycler.selection.SelectionDetector
import app.recycler.selection.SelectionEvent
import kotlin.math.sign
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable

class HandleSelectionController(private val recyclerHelper: RecyclerSelectionHelper) :
    SelectionDetector, UIGestureRecognizer.OnActionListener,
    AreaFilterRecognizer.AreaProvider {

    /**
     * The BehaviorSubject keeps the latest event, which isSelectionActive reads back; a new
     * subscriber also gets that latest event at once.
     */
    private val selectionEvents = BehaviorSubject.create<SelectionEvent>()

    override fun getEvents(): Observable<SelectionEvent> {
        return selectionEvents
    }

    /**
     * Set only through select. While it is empty, getAreas returns no rects and isSelectionActive
     * is false.
     */
    private var range =
        IntRange.EMPTY

    /**
     * Assigned in startDrag only when a handle is hit. handleEdit reaches it only after a canMove
     * check passes, and that check needs the side set by the same beginHandleDrag call that leads
     * to this assignment.
     */
    private lateinit var directionCalculator: SwipeDirectionTracker

    override fun onGestureRecognized(recognizer: UIGestureRecognizer) {
        val point = PointF(recognizer.getCurrentLocationX(), recognizer.getCurrentLocationY())
        when (recognizer) {
            is UITapGestureRecognizer -> {
                when (recognizer.getTag()) {
                    "tap" ->
                        emitCancel()
                }
            }
            is UIPanGestureRecognizer -> {
                when (recognizer.getTag()) {
                    "one_finger_on_handle" ->
                        if (isSelectionActive()) {
                            // Began picks the touched handle, Changed moves it and Ended clears
                            // the handle side. When no selection is active, this pan cancels
                            // instead.
                            when (recognizer.getState()) {
                                UIGestureRecognizer.State.Began ->
                                    startDrag(point)
                                UIGestureRecognizer.State.Changed ->
                                    handleEdit(point)
                                UIGestureRecognizer.State.Ended ->
                                    clearSelection()
                                else -> {
                                }
                            }
                        } else {
                            emitCancel()
                        }
                    "two_fingers_pan" ->
                        if (!isSelectionActive()) {
                            when (recognizer.getState()) {
                                UIGestureRecognizer.State.Began,
                                UIGestureRecognizer.State.Changed ->
                                    handleUpdate(point)
                                UIGestureRecognizer.State.Ended ->
                                    emitStop()
                                else -> {
                                }
                            }
                        }
                }
            }
        }
    }

    override fun select(range: IntRange) {
        this.range = range
    }

    override fun getAreas(): Array<RectF> = recyclerHelper.getSelectionRects(range)

    private fun getLastEvent() = selectionEvents.value

    /**
     * True only if the last event was EDIT or STOP and the range is non-empty; it is false before
     * any event and after CANCEL or UPDATE.
     */
    private fun isSelectionActive(): Boolean {
        return getLastEvent()?.type in arrayOf(
            SelectionEvent.EventType.EDIT,
            SelectionEvent.EventType.STOP
        ) && !range.isEmpty()
    }

    private fun clearSelection() {
        recyclerHelper.resetSide()
    }

    private fun emitCancel() = selectionEvents.onNext(
        SelectionEvent(
            SelectionEvent.EventType.CANCEL
        )
    )

    private fun emitStop() =
        selectionEvents.onNext(SelectionEvent(SelectionEvent.EventType.STOP))

    private fun handleUpdate(point: PointF) {
        // Points over no item are dropped. Otherwise the item is scrolled into view with a margin
        // before UPDATE goes out.
        val position = recyclerHelper.getPositionAt(point) ?: return
        recyclerHelper.ensureVisibleWithMargin(position)
        selectionEvents.onNext(
            SelectionEvent(
                SelectionEvent.EventType.UPDATE,
                position
            )
        )
    }

    private fun handleEdit(point: PointF) {
        val position = recyclerHelper.getPositionAt(point) ?: return
        recyclerHelper.ensureVisibleWithMargin(position)
        // Emits only if the dragged handle stays on its side of the other end. For example, with
        // range 3..7 and the upper handle, positions 0 to 6 pass and 7 or more are dropped. The
        // direction compares this point's y with the previous Changed point, or with the Began
        // point.
        if (recyclerHelper.canMoveUpperHandleTo(position, range) || recyclerHelper.canMoveLowerHandleTo(
                position,
                range
            )
        ) {
            selectionEvents.onNext(
                SelectionEvent(
                    SelectionEvent.EventType.EDIT,
                    position,
                    directionCalculator.directionFor(point)
                )
            )
        }
    }

    private fun startDrag(point: PointF) {
        if (recyclerHelper.beginHandleDrag(point, range)) {
            directionCalculator =
                SwipeDirectionTracker(
                    point
                )
        }
    }

    // Reports whether each new y moved down or up from the previous one.
    private class SwipeDirectionTracker(private var lastY: Float) {

        constructor(point: PointF) : this(point.y)

        fun directionFor(point: PointF): SelectionEvent.Direction {
            return updateDirection(point.y)
        }

        /**
         * lastY is always replaced, and any difference that is not positive, zero included, counts
         * as UP. From 100, a new y of 120 gives DOWN, and 120 again then gives UP.
         */
        fun updateDirection(newY: Float): SelectionEvent.Direction {
            val diff = newY - lastY
            lastY = newY
            return if (diff.sign > 0) SelectionEvent.Direction.DOWN else SelectionEvent.Direction.UP
        }
    }
}
