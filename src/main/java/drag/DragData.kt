package drag

import android.graphics.Point
import android.view.View
import app.block.ui.BlockBase
import app.blocks.Expression
import app.blocks.Instruction
import app.blocks.viewmodel.Removable

/**
 * The local state of a platform drag started in the editor: what is dragged, and whether it is a
 * new block (ADD) or one taken from where it stands (MOVE).
 */
sealed class DragData(val action: DragAction) {
    enum class DragAction {
        ADD, MOVE
    }
}

/**
 * Program items (blocks) dragged over the program list.
 */
class DragItemData(val parts: List<BlockBase>, action: DragAction) : DragData(action)

/**
 * An expression (an operator) dragged onto a parameter slot; a MOVE removes it from its source.
 */
class DragPayload(action: DragAction, val model: Removable) : DragData(action)

/**
 * What a drag starts with: the shadow the finger carries and the local state the listeners read.
 */
class DragStart(val shadowBuilder: View.DragShadowBuilder, val localState: DragData)

interface InstructionDragBuilder {
    fun build(instruction: Instruction, action: DragData.DragAction): DragStart
}

interface ExpressionDragBuilder {
    fun build(expression: Expression, action: DragData.DragAction): DragStart
}

/**
 * Builds the drag of items already in the program; offset is the touch point within the first
 * item, so the shadow stays under the finger.
 */
interface InstructionShadowBuilder {
    fun build(items: List<BlockBase>, action: DragData.DragAction, offset: Point): DragStart
}
