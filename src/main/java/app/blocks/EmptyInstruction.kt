/*
 * Childless instruction that only links onward; copy duplicates the rest of the chain.
 */
package app.blocks

class EmptyInstruction(next: Instruction? = null) : Instruction(next) {
	override fun getChildren(): Array<TreeNode?> = arrayOf()

	override fun copy(): EmptyInstruction = EmptyInstruction(next?.copy())
}
