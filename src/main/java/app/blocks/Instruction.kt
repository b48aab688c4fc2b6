/*
 * Base for statement nodes chained through a mutable next link; subclasses supply copy.
 */
package app.blocks

abstract class Instruction(var next: Instruction? = null) : TreeNode {

    abstract fun copy(): Instruction

    override fun toString(): String = "Instruction(next=${next?.toString()})"
}
