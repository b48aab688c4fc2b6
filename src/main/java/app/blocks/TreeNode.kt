/*
 * Contract for nodes that expose a child array with possible nulls; out lets implementers return
 * narrower element types.
 */
package app.blocks

interface TreeNode {

    fun getChildren(): Array<out TreeNode?>

    /**
     * Shorthand for getChildren.
     */
    fun getChildNodes(): Array<out TreeNode?> = getChildren()
}
