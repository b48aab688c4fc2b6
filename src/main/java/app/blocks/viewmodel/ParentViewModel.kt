/*
 * Contract for a node that owns child expressions. Children ask it to replace or remove them and
 * to supply their style, value choices and removability.
 */
package app.blocks.viewmodel

import app.blocks.Expression
import app.blocks.OperatorNode
import app.blocks.style.ChildStyle
import com.garvenia.robots.screens.value.ChangeValueActivity

interface ParentViewModel {
    fun replaceChild(child: Expression, newChild: Expression?)

    /**
     * By default only an operator can be removed: it is replaced by its left operand, which drops
     * the right one. Any other child throws.
     */
    fun removeChild(child: Expression) = when {
        child is OperatorNode -> replaceChild(child, child.left)
        else -> throw IllegalArgumentException("Only Operator can be removed")
    }

    fun getChildStyle(child: Expression): ChildStyle

    fun getValueOptions(): List<ChangeValueActivity.ViewType> = listOf(
        ChangeValueActivity.ViewType.Constant,
        ChangeValueActivity.ViewType.Variable,
        ChangeValueActivity.ViewType.Logic
    )

    fun isRemovable(): Boolean = false
}
