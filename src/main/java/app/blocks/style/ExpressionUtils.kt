package app.blocks.style

import app.blocks.ButtonPort
import app.blocks.Constant
import app.blocks.Expression
import app.blocks.InputNode
import app.blocks.OutputNode

object ExpressionUtils {
    /**
     * An operand that holds no number: an empty slot, or a special constant (true, false, infinity).
     */
    fun isEmptyOperand(expression: Expression?): Boolean =
        expression == null || (expression is Constant && (expression.isTrue() || expression.isFalse() || expression.isInfinity()))
}

object ExpressionLabels {
    /**
     * The name the user knows a read source by.
     */
    fun label(expression: Expression): String = when (expression) {
        is InputNode -> expression.name
        is ButtonPort -> expression.name
        is OutputNode -> expression.getDecodedName()
        else -> expression.toString()
    }
}
