/*
 * Variable subtype whose copy keeps its type and whose toString is tagged "Variable_only".
 */
package app.blocks

class ReadOnlyVariable(name: String) : Variable(name) {

	override fun getChildren(): Array<TreeNode?> = arrayOf()

	override fun copy() = ReadOnlyVariable(name)

	override fun toString() = "Variable_only(name='$name')"
}
