/*
 * Binary condition node: a comparison or logical type applied to two nullable operand expressions.
 */
package app.blocks

class Condition(
        var type: ConditionType,
        var left: Expression?, var right: Expression?
) : Expression {

	/**
	 * Children are always exactly two entries, left then right, and either may be null.
	 */
	override fun getChildren(): Array<TreeNode?> = arrayOf(left, right)

	/**
	 * Copy is deep: both operands are copied too, so editing the copy leaves this tree unchanged.
	 */
	override fun copy(): Condition = Condition(type, left?.copy(), right?.copy())

	override fun toString() = "Condition(type=$type, left=$left, right=$right)"

	enum class ConditionType {
		EQUAL,
		NOT_EQUAL,
		LESS,
		GREATER,
		LESS_EQUAL,
		GREATER_EQUAL,
		AND,
		OR,
	}

	/**
	 * Factories exist for EQUAL, LESS, GREATER, AND and OR; NOT_EQUAL, LESS_EQUAL and
	 * GREATER_EQUAL must go through the constructor.
	 */
	companion object ConditionFactory {
		/**
		 * Produce a [Condition] left == right.
		 */
		fun equal(left: Expression?, right: Expression?): Condition =
				Condition(ConditionType.EQUAL, left, right)

		/**
		 * Same as equal, so of(a, b) builds an EQUAL condition.
		 */
		fun of(left: Expression?, right: Expression?): Condition = equal(left, right)

		/**
		 * Produce a [Condition] left < right.
		 */
		fun less(left: Expression?, right: Expression?): Condition =
				Condition(ConditionType.LESS, left, right)

		/**
		 * Produce a [Condition] left > right.
		 */
		fun greater(left: Expression?, right: Expression?): Condition =
				Condition(ConditionType.GREATER, left, right)

		/**
		 * Produce a [Condition] left && right.
		 */
		fun and(left: Expression?, right: Expression?): Condition =
				Condition(ConditionType.AND, left, right)

		/**
		 * Produce a [Condition] left || right.
		 */
		fun or(left: Expression?, right: Expression?): Condition =
				Condition(ConditionType.OR, left, right)
	}


}
