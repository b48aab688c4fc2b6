/*
 * If block in irq color and gradient whose label is the caller's string resource id, wrapped by
 * TextSource.string.
 */
package app.block.ui

import app.blocks.Block
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import java.util.UUID

class IrqIfBlock(id: UUID, block: Block, tutorialName: Int, alternativeLabel: Int)
    : IfBlock(id, block, tutorialName,
        TextSource.string(alternativeLabel),
        R.color.irqColor,
        R.drawable.blocks_gradient_irq)
