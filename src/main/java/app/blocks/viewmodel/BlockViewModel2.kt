/*
 * Acts as the parent of a ConditionBlock's condition parameters, replacing them in place. It
 * styles them only for IRQ blocks, and it narrows the value choices to Logic when the condition is
 * a contrast condition.
 */
package app.blocks.viewmodel

import app.blocks.Block.BlockType
import app.blocks.IrqCondition.ConditionType
import app.blocks.ConditionBlock
import app.blocks.Expression
import app.blocks.style.ChildStyle
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.value.ChangeValueActivity

class BlockViewModel2(private val block: ConditionBlock) : ParentViewModel {

    override fun replaceChild(child: Expression, newChild: Expression?) {
        // Nothing happens when the block has no condition or no parameters, or when the child is
        // not in the list. indexOf compares with equals, so only the first equal parameter is
        // replaced.
        block.condition?.parameters?.let { parameters ->
            val i = parameters.indexOf(child)
            if (i != -1) {
                parameters[i] = newChild
            }
        }
    }

    /**
     * Any block type other than IRQ throws, so this parent can only style children of IRQ blocks.
     */
    override fun getChildStyle(child: Expression): ChildStyle = when (block.type) {
        BlockType.IRQ -> ChildStyle(
            color = R.color.irqColor
        )
        else -> throw IllegalArgumentException("wrong block type!")
    }

    override fun getValueOptions(): List<ChangeValueActivity.ViewType> =
        if (block.condition?.type == ConditionType.CONTRAST) listOf(ChangeValueActivity.ViewType.Logic) else {
            super.getValueOptions()
        }
}
