/*
 * Routes drag events on a block-list drop target. Enter, exit and end events go to the shared
 * DragCallbacks. A drop is dispatched to the current adapter according to the kind of drag data. A
 * dropped payload with the MOVE action is first removed from its model, and then the adapter is
 * told. Item drags call the adapter's add or move hook. The adapter is nullable and can be
 * replaced through setAdapter; while it is null, a drop only performs the removal.
 */
package app.program

import ui.blocks.BaseBlockAdapter
import android.view.DragEvent
import android.view.View
import drag.DragData
import drag.DragData.DragAction
import drag.DragItemData
import drag.DragPayload

class AdapterDragListener(
    private var adapter: BaseBlockAdapter?,
    private val dragHandler: DragHandlerListener.DragCallbacks
) : View.OnDragListener {

    override fun onDrag(view: View, dragEvent: DragEvent): Boolean {
        // Drags whose local state isn't DragData are declined with false; for every other drag
        // each event returns true, including the start event, so later events keep arriving.
        val dragData = dragEvent.localState as? DragData ?: return false
        when (dragEvent.action) {
            DragEvent.ACTION_DRAG_ENTERED -> dragHandler.onDragEntered()
            DragEvent.ACTION_DRAG_EXITED -> dragHandler.onDragExited()
            DragEvent.ACTION_DROP -> handleDragState(dragData)
            DragEvent.ACTION_DRAG_ENDED -> dragHandler.onDragEnded()
        }
        return true
    }

    private fun handleDragState(dragData: DragData) {
        when (dragData) {
            is DragPayload -> {
                if (dragData.action == DragAction.MOVE) {
                    dragData.model.remove()
                }
                adapter?.onPayloadDropped()
            }
            is DragItemData -> when (dragData.action) {
                DragAction.ADD -> adapter?.onAddDragged()
                DragAction.MOVE -> adapter?.onMoveDragged()
                else -> Unit
            }
        }
    }

    fun setAdapter(newAdapter: BaseBlockAdapter) {
        adapter = newAdapter
    }
}
