/*
 * Adapts a Block as the parent of its single expression. Any replacement overwrites
 * block.expression whichever child is passed, and the style of every child depends only on the
 * block type.
 */
package app.blocks.viewmodel

import app.blocks.Block
import app.blocks.Expression
import app.blocks.style.ChildStyle as ViewStyle
import com.daftmobile.Skribots.v2.R

class BlockViewModel(private val block: Block) : ParentViewModel {

    override fun replaceChild(child: Expression, newChild: Expression?) {
        block.expression = newChild
    }


    /**
     * Control blocks share the control color. LOOP also gets a counter type labelled with the
     * lowercase type name, such as "loop". IRQ uses its own color.
     */
    override fun getChildStyle(child: Expression) = when (block.type) {
        Block.BlockType.PROGRAM,
        Block.BlockType.IF,
        Block.BlockType.WHILE,
        Block.BlockType.IFELSE -> ViewStyle(
            color = R.color.controlColor
        )
        Block.BlockType.LOOP ->
            ViewStyle(
                color = R.color.controlColor,
                type = "counter",
                label = block.type.name.lowercase()
            )
        Block.BlockType.IRQ ->
            ViewStyle(color = R.color.irqColor)
    }


}
