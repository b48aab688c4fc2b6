package app.blocks

class Constant(val value: Int, val name: String = "const") : Expression {

	/**
	 * Name and value must both match, so Constant(1) named "const" is not true.
	 */
	private fun equalsConstant(constant: Constant) =
			this.name == constant.name && this.value == constant.value

	override fun getChildren(): Array<TreeNode?> = arrayOf()

	override fun copy(): Constant = Constant(value, name)

	fun isFalse() = equalsConstant(falseConstant())
	fun isTrue() = equalsConstant(trueConstant())
	/**
	 * Infinity is Int.MIN_VALUE + 1 named "infinity". The value alone does not mark it.
	 */
	fun isInfinity() = equalsConstant(infinityConstant())

	override fun toString() = "Constant(value=$value, name='$name')"

	companion object ConstantFactory{
		/**
		 * Returns the Constant of 1 value, and 'true' name.
		 */
		fun trueConstant() = Constant(1, name = "true")
		/**
		 * Returns the Constant of 0 value, and 'false' name.
		 */
		fun falseConstant() = Constant(0, name = "false")
		/**
		 * Returns the Constant of [Int.MIN_VALUE] + 1 value, and 'infinity' name.
		 */
		fun infinityConstant() = Constant(Int.MIN_VALUE + 1, name = "infinity")
	}


}
