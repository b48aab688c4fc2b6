/*
 * Childless text expression; toCharCodeString gives space-separated character codes, so "Hi"
 * becomes "72 105".
 */
package app.blocks

class TextValue(val text: String) : Expression {
	override fun getChildren(): Array<TreeNode?> = arrayOf()

	override fun copy() = TextValue(text)

	fun toCharCodeString() = text.toCharArray().map { it.toLong() }.joinToString(" ")

}
