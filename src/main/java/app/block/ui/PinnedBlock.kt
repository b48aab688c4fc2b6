/*
 * A branch block that wraps one given block and hands back that block as its instruction. It
 * describes itself with a DeviceInfo built from an integer tutorial resource.
 */
package app.block.ui

import app.info.DeviceInfo
import app.info.ListItem
import app.blocks.Block
import app.blocks.Instruction
import app.support.IconSource
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import java.util.UUID

open class PinnedBlock(
    id: UUID,
    iconFactory: IconSource,
    labelFactory: TextSource,
    block: Block,
    private val infoTutorialName: Int,
    defaultColor: Int = R.color.controlColor,
    defaultDrawable: Int = R.drawable.blocks_gradient_control
) : BranchBlock(id,
    labelFactory, block, 1, iconFactory, defaultColor, defaultDrawable
), BlockBase.Creator, ListItem {

    /**
     * Returns the wrapped block rather than building a new instruction on each call.
     */
    override fun create(): Instruction = block

    /**
     * The second argument is fixed at 0, and the block passes itself as the reference.
     */
    override fun getInfo(): DeviceInfo =
        DeviceInfo(infoTutorialName, 0, referenceBlock = this)
}
