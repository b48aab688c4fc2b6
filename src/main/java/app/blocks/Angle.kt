/*
 * Leaf expression holding an integer angle and a label, defaulting to "angle".
 */
package app.blocks

class Angle(
		val value: Int,
		val name: String = "angle"
) : Expression {
	override fun getChildren(): Array<TreeNode?> = arrayOf()

	override fun copy() = Angle(value, name)

	override fun toString() = "Angle(value=$value, name='$name')"

	companion object

}
