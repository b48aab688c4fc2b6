/*
 * Else marker: a two-branch block for the given Block and id, labelled with the else string.
 */
package app.block.ui

import app.blocks.Block
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import java.util.UUID

class ElseBlock(id: UUID, block: Block) : TwoBranchBlock(
    id,
    TextSource.string(R.string.else_label),
    block)
