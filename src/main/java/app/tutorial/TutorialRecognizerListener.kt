/*
 * Handles gestures on an InstructionView. Only a tap recognizer tagged two_taps acts: it turns the
 * view's generated node into block info and shows that info in an InfoDialog. Instructions take
 * their info from the first item InstructionBuilder builds, and operators from the drag item
 * ExpressionDragFactory makes. Other node types, or an instruction whose first block is not a
 * ListItem, show nothing.
 */
package app.tutorial

import app.info.DeviceInfo as BlockInfo
import app.info.ListItem
import app.block.ui.BlockBase
import app.blocks.Instruction
import app.blocks.OperatorNode
import app.blocks.TreeNode
import it.sephiroth.android.library.uigestures.UIGestureRecognizer
import it.sephiroth.android.library.uigestures.UITapGestureRecognizer
import instruction.InstructionView
import tutorial.InfoDialog
import ui.blocks.ExpressionDragFactory
import ui.blocks.InstructionBuilder

class TutorialRecognizerListener(private val view: InstructionView) : UIGestureRecognizer.OnActionListener {

    override fun onGestureRecognized(recognizer: UIGestureRecognizer) {

        var info: BlockInfo? = null

        // A double tap on the generated node opens its info dialog
        if (recognizer is UITapGestureRecognizer && recognizer.getTag() == "two_taps") {

            val node = view.generateNode() as TreeNode

            if (node is Instruction) {

                info = nodeForInstruction(node)

            } else if (node is OperatorNode) {

                info = nodeForOperator(node)

            }

            // The elvis return leaves without a dialog when no info was found.
            InfoDialog(view.context, info?: return).show()

        }
    }

    private fun nodeForOperator(node: OperatorNode): BlockInfo {
        return ExpressionDragFactory.createDragItem(node).deviceInfo
    }

    private fun nodeForInstruction(node: Instruction): BlockInfo? {
        val drawerItem = InstructionBuilder.buildInstructions(node)

        val block = drawerItem.first() as BlockBase

        return if (block is ListItem) {
            block.deviceInfo
        } else null
    }
}
