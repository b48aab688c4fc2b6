/*
 * Presents a TextValue child whose only edit option is text. Its text serves as both value and
 * label, it has no icon, and replacements and style requests go to the parent.
 */
package app.blocks.viewmodel

import android.content.Context
import app.blocks.Expression
import app.blocks.TextValue
import com.garvenia.robots.screens.value.ChangeValueActivity

class TextValueViewModel(
    override val expression: TextValue,
    private val parent: ParentViewModel
) : AbstractExpressionViewModel(parent) {

    override fun getValueOptions() = mutableListOf(
        ChangeValueActivity.ViewType.Text
    )

    override fun getStyle() = parent.getChildStyle(expression)

    override fun getText() = expression.text

    /**
     * The parent swaps this expression for the new one, so afterwards this view model still holds
     * the old TextValue.
     */
    override fun setValue(newValue: Expression) =
        parent.replaceChild(expression, newValue)

    override fun getLabel(context: Context?): String = expression.text

    override fun getIconRes(): Nothing? =
        null
}
