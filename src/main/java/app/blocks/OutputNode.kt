/*
 * Leaf output expression with a type, a name and a port. The name may be URL-encoded.
 */
package app.blocks

import java.net.URLDecoder

class OutputNode(val type: String, val name: String, val portId: String, val portName: String) : Expression {
    /**
     * A name of exactly one space prints as -, so a single-space name with t, p and q gives
     * output_t_-_p_q.
     */
    override fun toString() = if (name == " ") {
        "output_${type}_-_${portId}_${portName}"
    } else {
        "output_${type}_${name}_${portId}_${portName}"
    }

    fun getDecodedName(): String {
        // Form decoding turns + into a space and %2F into /, and a malformed % escape throws
        // IllegalArgumentException.
        return URLDecoder.decode(name, "utf-8")
    }

    override fun getChildren(): Array<TreeNode?> = arrayOf()

    override fun copy() = OutputNode(type, name, portId, portName)
}
