/*
 * Presents a Variable child, taking its value options and style from the parent and showing its
 * name as both text and label.
 */
package app.blocks.viewmodel

import android.content.Context
import app.blocks.Expression
import app.blocks.Variable

class VariableViewModel(
    override val expression: Variable,
    private val parent: ParentViewModel
) : AbstractExpressionViewModel(parent) {

    override fun getValueOptions() = parent.getValueOptions()
    override fun getStyle() = parent.getChildStyle(expression)

    override fun getText(): String = expression.name

    override fun setValue(newValue: Expression) =
        parent.replaceChild(expression, newValue)

    override fun getLabel(context: Context?): String = expression.name

    /**
     * The icon is the colour resource from the parent's style, so the same variable shows a
     * different icon under a different parent.
     */
    override fun getIconRes(): Int =
        getStyle().color

    companion object {
        /**
         * The six selectable variable names. defaultNames returns this same array rather than a
         * copy, so any write through it changes the names for every caller.
         */
        val variableNames = arrayOf("a", "b", "c", "d", "e", "f")

        fun defaultNames() = variableNames

        private val emptyNames: Array<String> = arrayOf()
    }
}
