/*
 * Shows and edits an Angle slot, offering angle or constant values as replacements. The text is
 * the converted number alone, and the label appends the unit from the parent's style. Decimal
 * styles use the default-locale NumberFormat with at least one fraction digit. Changes go to the
 * parent as a replacement of the angle.
 */
package app.blocks.viewmodel

import android.content.Context
import app.blocks.Angle
import app.blocks.Expression
import app.blocks.style.ChildStyle as ViewStyle
import app.support.ValueConverter
import com.garvenia.robots.screens.value.ChangeValueActivity.ViewType as Value
import java.text.NumberFormat

class ExpressionViewModel(
    override val expression: Angle,
    private val parent: ParentViewModel
) :
    AbstractExpressionViewModel(parent) {

    override fun getValueOptions() = arrayListOf(Value.Angle, Value.Constant)

    override fun getIconRes(): Nothing? = null

    override fun getStyle(): ViewStyle = parent.getChildStyle(expression)

    override fun getText(): String = formatWithUnit(expression, withUnit = false)

    override fun setValue(newValue: Expression) {
        parent.replaceChild(expression, newValue)
    }

    override fun getLabel(context: Context?): String = formatWithUnit(expression, withUnit = true, context = context)

    /**
     * isDecimal chooses both the conversion mode and the formatter, and getStyle asks the parent
     * each time.
     */
    private fun formatValue(): String {
        return if (getStyle().isDecimal)
            decimalFormat.format(ValueConverter.convert(expression.value, getStyle().isDecimal))
        else
            ValueConverter.convert(expression.value, getStyle().isDecimal).toString()
    }

    private fun formatWithUnit(expression: Angle, withUnit: Boolean, context: Context? = null): String =
        "${formatValue()}${(if (withUnit) getStyle().unit else "") ?: ""}"

    companion object {
        private val decimalFormat = NumberFormat.getInstance().apply { minimumFractionDigits = 1 }
    }


}
