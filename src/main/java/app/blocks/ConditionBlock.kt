/*
 * Block variant that carries an optional IrqCondition next to its subtrees and passes null as the
 * base block's second argument. copy rebuilds the whole tree, and getChildren puts the condition
 * ahead of the subtrees.
 */
package app.blocks

/**
 * Block with an optional IRQ condition.
 */
open class ConditionBlock(type: Block.BlockType,
             val condition: IrqCondition?,
             firstSubtreeIndex: Int,
             subtrees: Array<Instruction?>,
             next: Instruction?
) :
        Block(type, null, firstSubtreeIndex, subtrees, next) {

    override fun copy(): ConditionBlock {
        val condCopy =condition?.copy()
        val subtreesCopy = subtrees.map { it?.copy() }.toTypedArray()
        // Deep copy: the condition, each subtree and next are copied recursively, and null entries
        // stay null.
        return ConditionBlock(type, condCopy, firstSubtreeIndex, subtreesCopy, next?.copy())
    }

    /**
     * The condition is always child 0, even when null, so subtree i is child i+1.
     */
    override fun getChildren(): Array<TreeNode?> = arrayOf<TreeNode?>(condition) + subtrees

    override fun toString() = "Block(type=$type, condition=$condition, firstSubtreeIndex=$firstSubtreeIndex, subtrees=${subtrees.contentToString()})"

    companion object {
        /**
         * One subtree with firstSubtreeIndex 1, which is also its index in getChildren.
         */
        fun create(condition: IrqCondition?, trueSubtree: Instruction?, next: Instruction?) = ConditionBlock(Block.BlockType.IRQ, condition, 1, arrayOf(trueSubtree), next)
    }
}
