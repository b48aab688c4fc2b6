/*
 * Childless expression holding an array of Long values as one constant.
 */
package app.blocks

class LongArrayConstant(
        val value: Array<Long>
) : Expression {

	override fun getChildren(): Array<TreeNode?> = arrayOf()

	override fun copy() = LongArrayConstant(value)

	override fun toString() = "Constant(value=$value)"
}
