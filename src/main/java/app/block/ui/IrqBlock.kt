/*
 * Leaf block drawn with the irq color and gradient instead of the control defaults.
 */
package app.block.ui

import app.blocks.Block
import com.daftmobile.Skribots.v2.R
import java.util.UUID

class IrqBlock(id: UUID, block: Block) : LeafBlock(id, block,
    R.color.irqColor,
    R.drawable.blocks_gradient_irq)
{
}
