/*
 * Childless expression holding an integer mode, printed as "button-mode_" followed by the number.
 */
package app.blocks

class ButtonMode(val mode: Int) : Expression {
	override fun getChildren(): Array<TreeNode?> = arrayOf()

	override fun copy() = ButtonMode(mode)

	override fun toString() = "button-mode_$mode"

	companion object

}
