/*
 * Tree node that can act as a value and must provide copy.
 */
package app.blocks

interface Expression : TreeNode {
	fun copy(): Expression
}
