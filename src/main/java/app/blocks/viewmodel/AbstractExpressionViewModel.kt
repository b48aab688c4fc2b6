/*
 * Base view model for a single value slot in an expression tree, used to wrap an operator around
 * that value. attachExpression runs canAttachExpression first. canAttachExpression combines the
 * compatibility rules with a check that the parent is not an OperatorViewModel. If both pass, the
 * current expression becomes the operator's left operand and the parent swaps the operator into
 * its place.
 */
package app.blocks.viewmodel

import android.content.Context
import app.block.ui.DisplayTextParams
import app.blocks.Expression
import app.blocks.OperatorNode
import app.blocks.ReadOnlyVariable
import app.blocks.style.ExpressionUtils
import app.editor.picker.ItemSelector

abstract class AbstractExpressionViewModel(private val parent: ParentViewModel) : ExpressionContainer,
    ValueEditable {

    abstract val expression: Expression
    abstract fun getIconRes(): Int?
    abstract fun getLabel(context: Context?): String?

    // The current expression becomes the left operand of the attached operator
    override fun attachExpression(expression: Expression) {
        if (canAttachExpression(expression)) {
            // The cast holds because isCompatibleExpression only accepts OperatorNode instances.
            val operator = expression as OperatorNode
            operator.left = this.expression
            parent.replaceChild(this.expression, operator)
        }
    }

    override fun canAttachExpression(expression: Expression): Boolean =
        isCompatibleExpression(expression) && !isParentRootSlot()

    /**
     * Rejects operators that are this same node, parents that are item selectors or display-text
     * params, empty operands and read-only variables.
     */
    override fun isCompatibleExpression(expression: Expression) =
        (expression is OperatorNode)
                && expression != this.expression
                && parent !is ItemSelector<*>
                && parent !is DisplayTextParams
                && !ExpressionUtils.isEmptyOperand(this.expression)
                && this.expression !is ReadOnlyVariable

    open fun isParentSingleValue() = parent.isRemovable()

    private fun isParentRootSlot() = parent is OperatorViewModel

}
