/*
 * Maps UI blocks to their Instruction objects and rebuilds the instructions spanning a run of
 * blocks.
 */
package ui.blocks

import app.block.ui.BlockBase
import app.block.ui.BlockBase.Creator
import app.block.ui.BranchBlock
import app.blocks.Instruction
import app.tree.detachAfter
import app.tree.indexOfSibling

object InstructionExtractor {

    /**
     * Returns an empty list when items is empty or either end yields no instruction. Otherwise the
     * copy of the first instruction is cut at one past the last one's sibling index and passed to
     * InstructionBuilder.
     */
    fun getInstructionsBetween(items: List<BlockBase>): List<BlockBase> {
        if (items.isEmpty()) return emptyList()

        val first = findInstruction(items.first()) ?: return emptyList()
        val last = findInstruction(items.last()) ?: return emptyList()
        val end = first.indexOfSibling(last)

        val toBuild = first.copy()
        toBuild.detachAfter(end + 1)
        return InstructionBuilder.buildInstructions(toBuild)
    }

    fun requireInstruction(item: BlockBase): Instruction {
        return findInstruction(item) ?: throw IllegalArgumentException("Can't extract instruction from $item")
    }

    /**
     * A Creator yields whatever create() returns, a BranchBlock yields its block, and anything
     * else yields null, which requireInstruction turns into IllegalArgumentException.
     */
    fun findInstruction(item: BlockBase): Instruction? {
        return when (item) {
            is Creator -> item.create()
            is BranchBlock -> item.block
            else -> null
        }
    }
}
