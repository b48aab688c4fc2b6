package app.blocks

import app.tree.advance
import app.tree.findLast
import java.util.Arrays

open class Block(val type: BlockType,
				 var expression: Expression?,
				 protected val firstSubtreeIndex: Int,
				 subtrees: Array<Instruction?>,
				 next: Instruction? = null)
	: Instruction(next) {

	enum class BlockType {
		IRQ,
		IF, IFELSE,
		LOOP, WHILE,
		PROGRAM
	}

	/**
	 * This array is changed in place by replaceAt, removeAt and the first-subtree setters.
	 */
	internal val subtrees = subtrees

	/**
	 * Subtree indices are offset by firstSubtreeIndex. With offset 1 and two subtrees, the valid
	 * indices are 1 and 2.
	 */
	private fun isOutsideSubtrees(subtreeIndex: Int) =
			subtreeIndex !in firstSubtreeIndex..firstSubtreeIndex + subtrees.lastIndex

	/**
	 * The expression comes first, then each subtree head. With offset 1, a subtree's child
	 * position equals its subtree index.
	 */
	override fun getChildren(): Array<out TreeNode?> = arrayOf<TreeNode?>(expression) + getSubtrees()

	override fun copy(): Block = Block(
			type,
			expression?.copy(),
			firstSubtreeIndex,
			subtrees.map { it?.copy() }.toTypedArray(),
			next?.copy()
	)

	/**
	 * Shallow: the array is new but the instructions are shared. copySubtrees deep-copies them
	 * instead.
	 */
	fun getSubtrees() = subtrees.copyOf()
	fun copySubtrees() = subtrees.map { it?.copy() }.toTypedArray()

	/**
	 * Replace instruction present at [index] with [newInstruction] at given [depth], moving the
	 * old instruction to the end of newInstruction list. If index is outside subtree range, the
	 * call has no effect.
	 *
	 * index: subtree index
	 * depth: depth in the subtree list that instruction should be added at
	 * newInstruction: the new instruction to insert
	 */
	fun replaceAt(index: Int, depth: Int, newInstruction: Instruction) {
		if (isOutsideSubtrees(index)) return

		if (depth == 0) {
			// Splices the whole newInstruction chain in front of the current head, which now
			// follows its last node.
			newInstruction.findLast().next = subtrees[index - firstSubtreeIndex]
			subtrees[index - firstSubtreeIndex] = newInstruction

		} else {
			// Inserts after the node that advance reaches in depth - 1 steps. If that is null,
			// nothing changes.
			val r = subtrees[index - firstSubtreeIndex].advance(depth - 1)
			if (r == null) return
			newInstruction.findLast().next = r.next
			r.next = newInstruction
		}
	}

	/**
	 * Remove instruction at [index], [depth] and [position].
	 */
	fun removeAt(index: Int, depth: Int, position: Int) {
		if (isOutsideSubtrees(index)) return

		if (depth == 0) {
			// At depth 0 the head becomes the successor of the node advance reaches with position
			// - 1.
			subtrees[index - firstSubtreeIndex] = subtrees[index - firstSubtreeIndex].advance(
					position - 1)?.next
		} else {
			val r = subtrees[index - firstSubtreeIndex].advance(depth - 1)
			if (r == null) return
			val r2 = r.advance(position)
			// r is kept, and its next becomes whatever follows r2, or null when r2 is null.
			r.next = r2?.next

		}
	}

	open fun setFirstSubtree(instruction: Instruction?) {
		subtrees[0] = instruction
	}

	protected fun clearFirstSubtree() {
		subtrees[0] = null
	}

	override fun toString() = "Block(type=$type, expression=$expression, firstSubtreeIndex=$firstSubtreeIndex, subtrees=${Arrays.toString(
			subtrees)}, next=$next)"

	/**
	 * Every factory uses offset 1 because child 0 is the block's expression.
	 */
	companion object BlockFactory {

		/**
		 * Creates an instruction equivalent to if statement.
		 */
		fun ifBlock(
				condition: Condition, trueSubtree: Instruction?, next: Instruction?
		): Block = Block(BlockType.IF, condition, 1, arrayOf(trueSubtree), next)

		/**
		 * Creates an instruction equivalent to if else statement.
		 */
		fun ifElseBlock(
				condition: Condition,
				trueSubtree: Instruction?, falseSubtree: Instruction?,
				next: Instruction?
		): Block = Block(BlockType.IFELSE, condition, 1, arrayOf(trueSubtree, falseSubtree), next)

		/**
		 * Creates an instruction equivalent to a for i in range(counter) statement.
		 */
		fun loopBlock(
				counter: Expression?,
				start: Instruction?,
				next: Instruction?
		): Block = Block(BlockType.LOOP, counter, 1, arrayOf(start), next)

		/**
		 * Creates an instruction equivalent to a while loop.
		 */
		fun whileBlock(
				condition: Condition,
				start: Instruction?,
				next: Instruction?
		): Block = Block(BlockType.WHILE, condition, 1, arrayOf(start), next)
	}
}
