/*
 * Pinned block for conditions with no icon and the if label by default. Control color and drawable
 * apply unless a subclass overrides them, as IrqIfBlock does with irq styling.
 */
package app.block.ui

import app.blocks.Block
import app.support.IconSource
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import java.util.UUID

open class IfBlock(
    id: UUID,
    block: Block,
    tutorialName: Int,
    alternativeLabel: TextSource = TextSource.string(R.string.if_label),
    defaultColor: Int = R.color.controlColor,
    defaultDrawable: Int = R.drawable.blocks_gradient_control
) : PinnedBlock(
    id,
    IconSource.empty(),
    alternativeLabel,
    block,
    tutorialName,
    defaultColor,
    defaultDrawable)
