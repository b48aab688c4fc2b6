/*
 * Leaf note expression with two color ints; copy reuses every value, and it prints as note_<id>.
 */
package app.blocks

class NoteNode(val id: Int, val name: String, val color: Int, val textColor: Int) : Expression {

    override fun getChildren(): Array<TreeNode?> = arrayOf()

    override fun copy() = NoteNode(id, name, color, textColor)

    override fun toString() = "note_${id}"
}
