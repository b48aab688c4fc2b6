/*
 * Block bound to a Block, with a subtree index that defaults to -1 and control color and drawable
 * defaults; TwoBranchBlock passes 2 and LeafBlock passes -1.
 */
package app.block.ui

import app.blocks.Block
import app.support.IconSource
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import java.util.UUID

open class BranchBlock(
    id: UUID,
    labelFactory: TextSource,
    val block: Block,
    val subtreeIndex: Int = -1,
    icon: IconSource = IconSource.empty(),
    defaultColor: Int = R.color.controlColor,
    defaultDrawable: Int = R.drawable.blocks_gradient_control
) : BlockBase(id, defaultDrawable, defaultColor, labelFactory, icon) {
}
