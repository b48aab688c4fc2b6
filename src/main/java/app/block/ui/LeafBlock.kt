/*
 * Branch block with subtree index -1, an empty literal label and no icon; color and drawable
 * default to the control ones.
 */
package app.block.ui

import app.blocks.Block
import app.support.IconSource
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import java.util.UUID

open class LeafBlock(id: UUID, block: Block, color: Int = R.color.controlColor, drawable: Int = R.drawable.blocks_gradient_control)
    : BranchBlock(id, TextSource.literal(""), block, -1, IconSource.empty(), color, drawable)
{
}
