/*
 * Drag listener that takes part only in drags of existing blocks, which carry the MOVE action. On
 * drag start it fires onDragStarted and accepts the drag when the action is allowed; otherwise it
 * returns false so the view gets no further events. Drag end always reaches onDragEnded.
 * DragCallbacks is also driven by AdapterDragListener for enter, exit and end.
 */
package app.program

import android.view.DragEvent
import android.view.View
import drag.DragData
import drag.DragData.DragAction

class DragHandlerListener(
    private val dragHandler: DragCallbacks
) : View.OnDragListener {
    private val allowedActions = arrayOf(
        DragAction.MOVE
    )

    override fun onDrag(view: View, dragEvent: DragEvent): Boolean {
        val dragData = dragEvent.localState as? DragData ?: return false
        return when (dragEvent.action) {
            DragEvent.ACTION_DRAG_STARTED -> {
                val canHandleDrag = allowedActions.contains(dragData.action)
                if (canHandleDrag) {
                    dragHandler.onDragStarted()
                }
                canHandleDrag
            }
            DragEvent.ACTION_DRAG_ENDED -> {
                dragHandler.onDragEnded()
                true
            }
            else -> false
        }
    }

    interface DragCallbacks {
        fun onDragStarted()

        fun onDragEntered()

        fun onDragExited()

        fun onDragEnded()
    }
}
