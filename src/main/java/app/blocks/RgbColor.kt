/*
 * Childless expression wrapping a color packed into a single Long.
 */
package app.blocks

class RgbColor(internal val rgb: Long) : Expression {
	override fun getChildren(): Array<TreeNode?> = arrayOf()

	override fun copy(): RgbColor = RgbColor(rgb)
}
