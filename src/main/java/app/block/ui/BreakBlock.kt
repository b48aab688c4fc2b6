/*
 * Break palette entry wrapping one EmptyInstruction, with control styling, the stop icon, the
 * break tutorial name and an empty literal description.
 */
package app.block.ui

import app.blocks.EmptyInstruction
import app.support.IconSource
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import java.util.UUID

class BreakBlock(private val instruction: EmptyInstruction) : TutorialBlock(
    UUID.randomUUID(),
    R.drawable.blocks_gradient_control,
    R.color.controlColor,
    TextSource.string(R.string.break_label),
    IconSource.resource(R.drawable.ic_stop_icon),
    TextSource.string(R.string.info_break_tutorial_name),
    TextSource.literal(""))
{
    /**
     * Returns the wrapped instance itself on every call, so every creation yields that same
     * object.
     */
    override fun create(): EmptyInstruction = instruction
}
