/*
 * Represents the end of an instruction sequence as a childless singleton, identified by an empty
 * index path; copying returns the same object.
 */
package app.listing

import app.blocks.Instruction
import app.blocks.TreeNode

object TerminalInstruction: Instruction(null) {
    private val emptyIndex: NodeIndex = NodeIndex(IntArray(0))

    override fun getChildren(): Array<TreeNode?> = arrayOf()
    override fun copy(): Instruction {
        return TerminalInstruction
    }


    fun getEmptyIndex() = emptyIndex
}
