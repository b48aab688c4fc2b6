/*
 * Instruction storing an expression into a variable; copy deep-copies target, source and the
 * following chain.
 */
package app.blocks

class Assignment (var to: Variable?, var from: Expression?, next: Instruction? = null)
	: Instruction(next) {
	override fun copy(): Assignment = Assignment(to?.copy(), from?.copy(), next?.copy())

	override fun getChildren() = arrayOf(to, from)

}
