package app.listing

import app.blocks.Instruction
import app.blocks.TreeNode

/**
 * ProgramWriter implements this and passes itself to ProgramEncoder.encodeNode, so encoders can
 * turn tree links into listing positions.
 */
interface Indexer {
    /**
     * Returns the instruction that follows [instruction] in the [TreeNode] tree.
     */
    fun resolveNext(instruction: Instruction): Instruction

    /**
     * Returns the first ancestor of [instruction] that matches [matcher].
     */
    fun findMatching(instruction: Instruction, matcher: (Instruction) -> Boolean): Instruction

    /**
     * Returns the listing position (line number) of the node at [index], or `null` if
     * [index] has no corresponding program line.
     */
    fun positionOf(index: NodeIndex): Int?

    /**
     * Returns the [NodeIndex] of [node] within the [TreeNode] tree.
     */
    fun indexOfNode(node: TreeNode): NodeIndex
}
