/*
 * Leaf input expression with no children; toString joins its four fields, so a, b, c, d prints
 * input_a_b_c_d.
 */
package app.blocks

class InputNode(val type: String, val name: String, val portId: String, val portName: String) : Expression {
    override fun toString() = "input_${type}_${name}_${portId}_${portName}"

    override fun getChildren(): Array<TreeNode?> = arrayOf()

    override fun copy() = InputNode(type, name, portId, portName)
}
