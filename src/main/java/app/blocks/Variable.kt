/*
 * Named, childless variable expression, open so that ReadOnlyVariable can override copy and
 * toString.
 */
package app.blocks

open class Variable (val name: String) : Expression {

	override fun getChildren(): Array<TreeNode?> = arrayOf()

	override fun copy() = Variable(name)

	override fun toString() = "Variable(name='$name')"

}
