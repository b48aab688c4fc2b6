/*
 * Turns move and copy gestures into drag starts. From construction it listens to the detector's
 * events and picks the blocks to drag, either from the current selection range or from the touched
 * block's contents. It passes those blocks, with the touch point and position, to the matching
 * DragInitializer method.
 */
package app.cyrorex

import android.graphics.Point
import app.block.ui.BlockBase
import app.recycler.selection.SelectionRangeSource
import ui.blocks.BlockSequence

class DragHandler(
    private val selectionProvider: SelectionRangeSource,
    private val dragInitializer: DragInitializer,
    private val itemsHelper: BlockSequence,
    manipulationDetector: ManipulationDetector
) {
    /**
     * The subscription is not kept, so it lasts as long as the detector's stream.
     */
    init {
        manipulationDetector.observeManipulations().subscribe(::onManipulation)
    }

    private fun dispatchDrag(
        event: ManipulationEvent,
        handler: (List<BlockBase>, Point, Int) -> Unit
    ) {
        // A touch inside the selection drags the selected range, otherwise the touched block's contents.
        println("new event!$event")
        val range = selectionProvider.selectedRange
        val first = range.first
        val last = range.last
        if (event.position in first..last) {
            handler(itemsHelper.getItemsInRange(selectionProvider.selectedRange), event.touchPoint, event.position)
        } else {
            // Empty contents become null, so touching a block with nothing inside starts no drag.
            val interposedItems = itemsHelper.getBlockContents(event.position).takeIf {
                it.isNotEmpty()
            }
            if (interposedItems != null) {
                handler(interposedItems, event.touchPoint, event.position)
            }
        }
    }

    private fun onManipulation(event: ManipulationEvent) {
        when (event) {
            is ManipulationEvent.MoveEvent -> dispatchDrag(event, dragInitializer::startMove)
            is ManipulationEvent.CopyEvent -> dispatchDrag(event, dragInitializer::startCopy)
        }
    }

}
