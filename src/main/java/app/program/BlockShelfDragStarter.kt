/*
 * Acts as an RxJava Consumer that starts a platform drag-and-drop from the block shelf for each
 * tree node it receives. An Expression or Instruction is turned into ADD drag data by the matching
 * builder, and any other node type throws. The view then gives long-press haptic feedback, starts
 * the drag with a plain-text clip plus the builder's shadow and local state, and clears the shelf
 * selection.
 */
package app.program

import android.content.ClipData
import android.content.ClipDescription
import android.view.HapticFeedbackConstants
import androidx.core.view.ViewCompat
import app.blocks.Expression
import app.blocks.Instruction
import app.blocks.TreeNode
import com.garvenia.robots.screens.program.bottombar.view.BlockShelfView
import drag.DragData.DragAction
import drag.ExpressionDragBuilder
import drag.InstructionDragBuilder
import io.reactivex.functions.Consumer

class BlockShelfDragStarter(
    private val view: BlockShelfView,
    private val expressionDragDataBuilder: ExpressionDragBuilder,
    private val instructionDragDataBuilder: InstructionDragBuilder
) : Consumer<TreeNode> {

    override fun accept(node: TreeNode) {
        val dragStart = when (node) {
            is Expression -> expressionDragDataBuilder.build(node, DragAction.ADD)
            is Instruction -> instructionDragDataBuilder.build(node, DragAction.ADD)
            else -> throw IllegalStateException("${node::class.java.simpleName} can't be dragged!")
        }

        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        val item = ClipData.Item("Skribot block command")
        // The local state is what the drop listeners read back as DragData; with flags of 0 the
        // drag stays within this window.
        ViewCompat.startDragAndDrop(
            view,
            ClipData("Skribot block command", arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN), item),
            dragStart.shadowBuilder,
            dragStart.localState,
            0
        )
        view.resetSelection()
    }
}
