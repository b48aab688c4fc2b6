/*
 * Leaf melody expression over a pair of long-array constants; copy duplicates both, and it prints
 * as melody_<id>.
 */
package app.blocks

class MelodyNode(val id: Int, val name: String, val melody: Pair<LongArrayConstant, LongArrayConstant>) : Expression {

    override fun getChildren(): Array<TreeNode?> = arrayOf()

    override fun copy() = MelodyNode(id, name, Pair(melody.first.copy(), melody.second.copy()))

    override fun toString() = "melody_${id}"
}
