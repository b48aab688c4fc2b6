/*
 * Palette entry for a ProjectReference, labelled with its project name and drawn in the my-blocks
 * colors; each instance gets a fresh random id.
 */
package app.block.ui

import app.blocks.ProjectReference
import app.support.IconSource
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import java.util.UUID

class CustomBlock(private val instruction: ProjectReference)
    : TutorialBlock(
    UUID.randomUUID(),
    R.drawable.blocks_gradient_my_blocks,
    R.color.myBlocksColor,
    TextSource.literal(instruction.projectName),
    IconSource.empty(),
    TextSource.string(R.string.info_shelf_my_blocks_tutorial_name),
    TextSource.literal(""))
{
    /**
     * Hands back the ProjectReference it was built with, not a new one.
     */
    override fun create(): ProjectReference {
        return instruction
    }
}
