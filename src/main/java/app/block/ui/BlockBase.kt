/*
 * Abstract base for blocks, holding a UUID together with drawable, color, label and icon sources;
 * block identity compares only the id.
 */
package app.block.ui

import app.blocks.Instruction
import app.support.IconSource
import app.support.TextSource
import java.util.UUID

abstract class BlockBase(
    val id: UUID,
    val background: Int,
    val color: Int,
    val labelFactory: TextSource,
    val iconFactory: IconSource) {

    interface Creator {
        fun create(): Instruction
    }

    fun hasSameId(other: BlockBase): Boolean {
        return this.id == other.id
    }
}
