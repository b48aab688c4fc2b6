/*
 * Routes the platform's drag events for a RecyclerView to a DragCallbacks receiver, turning each
 * event's y coordinate into an adapter position. A drag starts only if its local state is a
 * DragItemData, and the `dragging` flag rejects any further start until the drop or end event
 * clears it. While the pointer moves, the list is scrolled when the pointer reaches the first or
 * last visible row, and the receiver is told the current position. A drop records whether items
 * were added or moved, and the end event makes the receiver finish the drag, reporting a final
 * move position first when a move was not dropped.
 */
package ui.blocks

import android.app.Activity
import android.view.DragEvent
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.block.ui.BlockBase
import app.support.Log2
import drag.DragData
import drag.DragItemData
import kotlin.math.max

class DragListener(private val adapter: DragCallbacks) : View.OnDragListener {

    /**
     * Set by a successful start and cleared by drop or end, so overlapping drags are refused.
     */
    private var dragging = false

    /**
     * Takes the last visible position whose view top lies above posY, or 0 when none does.
     * Example: visible rows 3 to 6 with tops 0, 100, 200 and 300 and posY 250 give 5. Rows without
     * a laid-out view are skipped.
     */
    private fun findDropPosition(rv: View, posY: Float): Int {
        val layoutManager = (rv as RecyclerView).layoutManager as LinearLayoutManager
        val targetIndex = layoutManager.findFirstVisibleItemPosition()
        val targetLastIndex = layoutManager.findLastVisibleItemPosition()

        var foundPos: Int? = null

        for (pos in targetIndex..targetLastIndex) {
            var dropFound = false

            val view = layoutManager.findViewByPosition(pos)
            if (view != null && view.top < posY) {
                dropFound = true
            }

            if (dropFound) {
                foundPos = pos
            }
        }

        return foundPos ?: 0
    }

    /**
     * Reports the live drop position through the receiver's onDragMoved.
     */
    private fun onDragMoved(rv: View, event: DragEvent) {
        notifyDropPosition(rv, event, adapter::onDragMoved)
    }

    private fun onDragDropped(rv: View, event: DragEvent): Boolean {
        // Events carrying any other local state are not handled and return false.
        val dragItemData = event.localState as? DragItemData ?: return false

        when (dragItemData.action) {
            DragData.DragAction.ADD -> notifyDropPosition(rv, event, this.adapter::onAddDropped)
            DragData.DragAction.MOVE -> notifyDropPosition(rv, event, this.adapter::onMoveDropped)
            else -> Unit
        }
        // Returns true whatever the action, so the drop counts as handled.
        dragging = false
        return true
    }

    private fun onDragEnded(rv: View, event: DragEvent): Boolean {
        val dragItemData = event.localState as? DragItemData ?: return false

        // A move that ended without a successful drop still reports a move position, so the
        // receiver finishes it in move mode.
        if (!event.result && dragItemData.action == DragData.DragAction.MOVE) {
            notifyDropPosition(rv, event, adapter::onMoveDropped)
        }

        // Called on every end with DragItemData state, after any move report.
        adapter.onDragFinished()
        dragging = false
        return true
    }

    private fun onDragStarted(event: DragEvent): Boolean {
        // Only one drag is accepted at a time, and a second start is refused until the flag
        // clears.
        if (dragging) {
            println("DEBUG: DRAG STOPPED!")
            return false
        }
        val dragItemData = event.localState as? DragItemData ?: return false
        dragging = true

        when (dragItemData.action) {
            DragData.DragAction.ADD -> adapter.onAddDragStarted(dragItemData.parts)
            DragData.DragAction.MOVE -> adapter.onMoveDragStarted(dragItemData.parts)
            else -> Unit
        }
        return true
    }

    /**
     * Shared by move, drop and end handling so all of them locate positions the same way.
     */
    private fun notifyDropPosition(
        rv: View,
        event: DragEvent,
        callback: (Int) -> Unit
    ) {
        val dropPosition = findDropPosition(rv, event.y)
        callback(dropPosition)
    }

    @Suppress("SameParameterValue")
    private fun refreshChild(rv: RecyclerView, targetIndex: Int): View? {
        val targetChild = rv.layoutManager?.findViewByPosition(targetIndex)
        if (targetChild != null) {
            targetChild.visibility = View.GONE // hide & show to refresh
            targetChild.visibility = View.VISIBLE
        }
        return targetChild
    }

    /**
     * Scrolls one row further when the pointer is on an edge row. Example: with rows 4 to 9
     * visible, a drop position of 4 scrolls to 3, a position of 9 scrolls to 10, and 6 causes no
     * scroll. At the top, max keeps the target from going below 0.
     */
    private fun autoScroll(rv: View, y: Float) {
        val dropPosition = findDropPosition(rv, y)
        val recyclerView = rv as RecyclerView
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val targetIndex = if (dropPosition == layoutManager.findFirstVisibleItemPosition()) {
            max(dropPosition - 1, 0)
        } else if (dropPosition == layoutManager.findLastVisibleItemPosition()) {
            dropPosition + 1
        } else {
            -1
        }

        if (targetIndex != -1) {
            recyclerView.smoothScrollToPosition(targetIndex)
            refreshChild(recyclerView, targetIndex)
        }
    }

    override fun onDrag(rv: View, event: DragEvent): Boolean {
        Log2.log(this, event.action)
        // The view's context must be an Activity, or the cast throws. Drag-and-drop permissions
        // are requested on every event before it is dispatched.
        val activity = rv.context as Activity
        ActivityCompat.requestDragAndDropPermissions(activity, event)
        return when (event.action) {
            DragEvent.ACTION_DRAG_STARTED -> onDragStarted(event)
            DragEvent.ACTION_DRAG_ENTERED -> true
            DragEvent.ACTION_DRAG_EXITED -> true
            // The pointer position first triggers auto-scroll, then the receiver gets the new
            // position.
            DragEvent.ACTION_DRAG_LOCATION -> {
                autoScroll(rv, event.y)
                onDragMoved(rv, event)
                return true
            }
            DragEvent.ACTION_DROP -> {
                // The placeholder is moved to the drop point before the drop action is recorded.
                onDragMoved(rv, event)
                onDragDropped(rv, event)
            }
            DragEvent.ACTION_DRAG_ENDED -> onDragEnded(rv, event)
            else -> false
        }
    }

    /**
     * The start callbacks receive the dragged blocks, and the other callbacks receive adapter
     * positions computed by findDropPosition.
     */
    interface DragCallbacks {
        fun onDragFinished()
        fun onAddDragStarted(items: List<BlockBase>)
        fun onAddDropped(pos: Int)
        fun onDragMoved(newPos: Int)
        fun onMoveDragStarted(items: List<BlockBase>)
        fun onMoveDropped(newPos: Int)
    }
}
