/*
 * Turns an operator expression into an OperatorViewModel for dragging. The view model gets either
 * the caller's parent view model or, by default, a parent whose child-style, replace and remove
 * calls throw. It also gets a tutorial name string resource picked by operator type.
 */
package ui.blocks

import app.blocks.Expression
import app.blocks.OperatorNode
import app.blocks.OperatorNode.OperatorType
import app.blocks.viewmodel.OperatorViewModel
import app.blocks.viewmodel.ParentViewModel
import com.daftmobile.Skribots.v2.R

object ExpressionDragFactory {

    fun createDragItem(expression: Expression, parentViewModel: ParentViewModel = createParentViewModel()): OperatorViewModel {
        // Any expression that is not an OperatorNode throws UnsupportedOperationException naming
        // its class.
        if (expression !is OperatorNode) throw UnsupportedOperationException(expression::class.java.simpleName + " expression can't be dragged")
        val tutorialNameRes = getTutorialNameRes(expression.type)
        return OperatorViewModel(expression, parentViewModel, tutorialNameRes)
    }

    private fun createParentViewModel(): UnsupportedParentModel {
        return UnsupportedParentModel()
    }

    /**
     * Acts as the parent of an item that is being dragged: getChildStyle, replaceChild and
     * removeChild throw, while getValueOptions and isRemovable fall back to the interface
     * defaults.
     */
    private class UnsupportedParentModel : ParentViewModel {
        override fun getChildStyle(child: Expression) = throw UnsupportedOperationException()
        override fun replaceChild(child: Expression, newExpression: Expression?) =
            throw UnsupportedOperationException()

        override fun removeChild(child: Expression) = throw UnsupportedOperationException()
        override fun getValueOptions() = super.getValueOptions()
        override fun isRemovable() = super.isRemovable()
    }

    private fun getTutorialNameRes(type: OperatorType): Int {
        // Because the when is the returned value, it must cover every OperatorType, so a new
        // operator type will not compile until it has a string here.
        return when (type) {
            OperatorType.PLUS -> R.string.info_add_tutorial_name
            OperatorType.MINUS -> R.string.info_subtract_tutorial_name
            OperatorType.TIMES -> R.string.info_multiply_tutorial_name
            OperatorType.DIVIDE -> R.string.info_divide_tutorial_name
        }
    }
}
