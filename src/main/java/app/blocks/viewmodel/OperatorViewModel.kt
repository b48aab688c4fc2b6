/*
 * Serves as both the parent and the view model of one OperatorNode. Its two operands call back
 * here to be replaced or removed, while the operator type is mapped to and from a display symbol
 * and an icon. Removing an operand collapses the node into the other operand through the outer
 * parent, and child styling is taken from that outer parent.
 */
package app.blocks.viewmodel

import app.blocks.Expression
import app.blocks.OperatorNode
import app.blocks.OperatorNode.OperatorType
import app.info.DeviceInfo
import com.daftmobile.Skribots.v2.R

class OperatorViewModel(
    val expression: OperatorNode,
    private val parent: ParentViewModel,
    private val tutorialName: Int
) : OperatorParent, Removable {
    /**
     * Index order must match getOperatorSymbol and setOperator: 0 plus, 1 minus, 2 times, 3
     * divide. The minus and times entries are not the ASCII '-' and 'x', so setOperator accepts
     * only these exact strings.
     */
    override val symbols: Array<String> =
        arrayOf("+", "−", "✕", "÷")

    /**
     * Read from the expression on every access, so later setLeft or setRight calls are reflected
     * here.
     */
    override val leftOperand get() = expression.left
    override val rightOperand get() = expression.right

    override fun remove() = parent.removeChild(expression)

    override fun replaceChild(child: Expression, newChild: Expression?) = when {
        child == expression.left -> { expression.left = newChild }
        child == expression.right -> { expression.right = newChild }
        else -> Unit
    }

    /**
     * Removing one operand replaces this whole node in the outer parent with the other operand.
     * For example, removing the left operand of a+b leaves b where the sum was.
     */
    override fun removeChild(child: Expression) = when {
        child == expression.left -> parent.replaceChild(expression, expression.right)
        child == expression.right -> parent.replaceChild(expression, expression.left)
        else -> Unit
    }

    /**
     * Every operand gets the style the outer parent gives this operator, so nested operands share
     * one style.
     */
    override fun getChildStyle(child: Expression) = parent.getChildStyle(expression)

    /**
     * Removal is offered only when the outer parent is itself an operator, whose removeChild
     * collapses to the remaining operand.
     */
    override fun isRemovable() = parent is OperatorParent

    override fun getOperatorSymbol() = when (expression.type) {
        OperatorType.PLUS -> symbols[0]
        OperatorType.MINUS -> symbols[1]
        OperatorType.TIMES -> symbols[2]
        OperatorType.DIVIDE -> symbols[3]
    }

    /**
     * A string that is not one of the four symbols leaves the type unchanged.
     */
    override fun setOperator(newOperator: String) = when (newOperator) {
        symbols[0] -> { expression.type = OperatorType.PLUS }
        symbols[1] -> { expression.type = OperatorType.MINUS }
        symbols[2] -> { expression.type = OperatorType.TIMES }
        symbols[3] -> { expression.type = OperatorType.DIVIDE }
        else -> Unit
    }

    override fun getInfo() =
        DeviceInfo(tutorialName, 0)

    override fun getOperatorIcon() = when (expression.type) {
        OperatorType.PLUS -> R.drawable.ic_operator_add
        OperatorType.MINUS -> R.drawable.ic_operator_subtract
        OperatorType.TIMES -> R.drawable.ic_operator_multiply
        OperatorType.DIVIDE -> R.drawable.ic_operator_divide
    }
}
