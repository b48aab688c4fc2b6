/*
 * Pinned block with no icon, the while label and the caller's tutorial name, leaving color and
 * drawable to PinnedBlock's defaults.
 */
package app.block.ui

import app.blocks.Block
import app.support.IconSource
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import java.util.UUID

class WhileBlock(id: UUID, block: Block, tutorialName: Int) : PinnedBlock(
    id,
    IconSource.empty(),
    TextSource.string(R.string.while_label),
    block,
    tutorialName)
