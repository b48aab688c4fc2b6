/*
 * Starts block drags on a RecyclerView. A move always begins a system drag and drop, using the
 * shadow and local state from InstructionShadowBuilder. A copy first narrows the blocks with
 * InstructionExtractor. On API level 33 or higher it then skips dragging and inserts the blocks
 * straight into the adapter at the touched index.
 */
package app.cyrorex

import android.content.ClipData
import android.graphics.Point
import android.os.Build
import androidx.recyclerview.widget.RecyclerView
import app.block.ui.BlockBase
import drag.DragData
import drag.InstructionShadowBuilder
import com.google.android.material.snackbar.Snackbar
import ui.blocks.BaseBlockAdapter as CodeBlocksAdapter
import ui.blocks.InstructionExtractor

class RecyclerDragInitializer(
    private val recyclerView: RecyclerView,
    private val instructionShadowBuilder: InstructionShadowBuilder
) : DragInitializer {
    private fun startDrag(itemsIn: List<BlockBase>, action: DragData.DragAction, offset: Point, i: Int) {
        // An empty list starts nothing, for copies as well as moves.
        if (itemsIn.isEmpty()) {
            return
        }
        if (action == DragData.DragAction.ADD && Build.VERSION.SDK_INT >= 33) {
            println("COPY ACTION!")
            val adapter = recyclerView.adapter as CodeBlocksAdapter
            // Parts are staged on the adapter, inserted at i, then cleared to null so a later
            // insert does not reuse them.
            adapter.setPendingParts(itemsIn)
            (recyclerView.adapter as CodeBlocksAdapter).insertWith(
                i,
                (recyclerView.adapter as CodeBlocksAdapter)::insertInstructionsInModel
            )
            (recyclerView.adapter as CodeBlocksAdapter).setPendingParts(null)
            // Duration 0 is Snackbar.LENGTH_LONG.
            Snackbar.make(recyclerView.rootView, "Block copied!", 0).show()
        } else {
            val item = ClipData.Item("Skribot block command")
            val data = ClipData("Skribot block command", arrayOf("text/plain"), item)
            val dragStart = instructionShadowBuilder.build(itemsIn, action, offset)
            // Flags 0 keep the drag within this app's window.
            recyclerView.startDragAndDrop(data, dragStart.shadowBuilder, dragStart.localState, 0)
        }
    }

    override fun startCopy(items: List<BlockBase>, point: Point, index: Int) {
        startDrag(
            InstructionExtractor.getInstructionsBetween(items),
            DragData.DragAction.ADD,
            point,
            index
        )
    }

    override fun startMove(items: List<BlockBase>, point: Point, index: Int) {
        startDrag(items, DragData.DragAction.MOVE, point, index)
    }

}
