/*
 * Pinned block with the loop icon, loop label and loop tutorial name, leaving color and drawable
 * to PinnedBlock's defaults.
 */
package app.block.ui

import app.blocks.Block
import app.support.IconSource
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import java.util.UUID

class LoopBlock(id: UUID, block: Block) : PinnedBlock(
    id,
    IconSource.resource(R.drawable.ic_loop_icon),
    TextSource.string(R.string.loop_label),
    block,
    R.string.info_loop_tutorial_name)
