/*
 * Edits a Condition node as an operator parent. It replaces either operand, styles them and
 * switches the operator by its symbol. Switching within one family (AND/OR, or the comparisons)
 * changes the type in place. Crossing families makes the parent swap in a freshly built condition
 * whose operands are Constant(0).
 */
package app.blocks.viewmodel

import app.blocks.Condition
import app.blocks.Condition.ConditionType.*
import app.blocks.Constant
import app.blocks.Expression
import app.blocks.style.ExpressionUtils
import app.blocks.style.ChildStyle as ViewStyle
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.value.ChangeValueActivity.ViewType as Value

class ConditionViewModel(
    private val condition: Condition,
    private val parentViewModel: ParentViewModel
) : OperatorParent {

    /**
     * Equality is checked against left first. A child that equals neither operand is ignored, and
     * if both operands are equal only left is replaced.
     */
    override fun replaceChild(child: Expression, newChild: Expression?) {
        if (child == condition.left) {
            condition.left = newChild
        } else if (child == condition.right) {
            condition.right = newChild
        }
    }

    /**
     * Operands take the color that the parent gives this condition, so nested conditions keep
     * their enclosing color.
     */
    override fun getChildStyle(child: Expression): ViewStyle = ViewStyle(
        color = parentViewModel.getChildStyle(condition).color,
        type = "value",
        label = "condition"
    )

    override fun getValueOptions(): List<Value> {
        val valueOptions = arrayListOf(Value.Constant, Value.Variable)
        // Logic values can only be compared for (in)equality
        if (condition.type == EQUAL || condition.type == NOT_EQUAL) {
            valueOptions.add(Value.Logic)
        }
        return valueOptions
    }

    /**
     * Only a condition nested inside another condition can be removed.
     */
    override fun isRemovable() = parentViewModel is ConditionViewModel

    override val leftOperand: Expression? get() = condition.left

    override val rightOperand: Expression? get() = condition.right

    override fun setOperator(newOperator: String) {

        val newType = findOperator(newOperator)
        // Switching between AND and OR keeps the operands. Becoming a comparison drops them and
        // gives the parent a new 0-vs-0 condition.
        if (logicLabels.containsKey(condition.type)) {
            when (newType) {
                AND, OR -> condition.type = newType
                EQUAL, NOT_EQUAL, GREATER, LESS, GREATER_EQUAL, LESS_EQUAL -> {
                    parentViewModel.replaceChild(condition, createCondition(newType))
                }
            }
        } else if (comparisonLabels.containsKey(condition.type)) {
            when (newType) {
                // Turning a comparison into AND/OR wraps two new EQUAL comparisons and drops the
                // old operands.
                AND, OR -> {
                    parentViewModel.replaceChild(condition, Condition(newType, createCondition(EQUAL), createCondition(EQUAL)))
                }
                else -> {
                    condition.type = newType
                    // Ordering comparisons fill empty operands with Constant(0). Equality leaves
                    // them as they are.
                    if (newType != EQUAL && newType != NOT_EQUAL) {
                        resetEmptyOperands(condition)
                    }
                }
            }
        }
    }

    private fun createCondition(type: Condition.ConditionType) = Condition(type, Constant(0), Constant(0))

    private val comparisonLabels = sortedMapOf(
        EQUAL to "==",
        NOT_EQUAL to "!=",
        LESS to "<",
        GREATER to ">"
    )

    private val logicLabels = sortedMapOf(
        AND to "&&",
        OR to "||"
    )

    /**
     * The keys are enum values, so the symbols follow ConditionType declaration order, not the
     * order in which they were added.
     */
    private val operatorSymbols = (comparisonLabels + logicLabels).toSortedMap().values.toTypedArray()

    override val symbols: Array<String> get() = operatorSymbols

    /**
     * Reverse lookup by symbol: for example "<" gives LESS. An unknown symbol throws
     * IllegalArgumentException.
     */
    private fun findOperator(conditionLabel: String) = (comparisonLabels + logicLabels).entries.find { it.value == conditionLabel }?.key
            ?: throw IllegalArgumentException("Couldn't find condition")

    /**
     * getValue throws for a type that has no label, such as GREATER_EQUAL.
     */
    override fun getOperatorSymbol(): String = (comparisonLabels + logicLabels).getValue(condition.type)

    private fun resetEmptyOperands(condition: Condition) {
        if (ExpressionUtils.isEmptyOperand(condition.left)) condition.left = Constant(0)
        if (ExpressionUtils.isEmptyOperand(condition.right)) condition.right = Constant(0)
    }

    override fun getOperatorIcon(): Int =
        when (condition.type) {
            AND -> R.drawable.ic_condition_and
            OR -> R.drawable.ic_condition_or
            EQUAL -> R.drawable.ic_condition_equals
            NOT_EQUAL -> R.drawable.ic_condition_not_equals
            GREATER -> R.drawable.ic_condition_greater
            LESS -> R.drawable.ic_condition_less
            else -> throw NotImplementedError("")
        }


}
