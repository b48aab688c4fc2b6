/*
 * Shows and edits a Constant slot. The text leaves out the unit, while the label appends the
 * style's unit and uses localized true/false when a context is given. Numbers pass through
 * ValueConverter using the style's isDecimal flag. Decimal styles are printed by the
 * default-locale NumberFormat with at least one fraction digit. Edits go to the parent as a
 * replacement of this constant.
 */
package app.blocks.viewmodel

import android.content.Context
import app.blocks.Constant
import app.blocks.Expression
import app.blocks.style.ChildStyle as ViewStyle
import app.support.ValueConverter
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.value.ChangeValueActivity.ViewType as Value
import java.text.NumberFormat

class ConstantValueViewModel(override val expression: Constant, private val parent: ParentViewModel) :
    AbstractExpressionViewModel(parent) {

    override fun getText(): String = formatConstant(expression, withUnit = false)

    override fun getStyle(): ViewStyle = parent.getChildStyle(expression)

    override fun setValue(newValue: Expression) {
        parent.replaceChild(expression, newValue)
    }

    override fun getLabel(context: Context?): String = formatConstant(expression, withUnit = true, context = context)

    override fun getIconRes(): Nothing? = null

    override fun getValueOptions() = arrayListOf(Value.Constant, Value.Variable, Value.Logic)

    /**
     * The style is fetched from the parent again on each call.
     */
    private fun formatNumber() = if (getStyle().isDecimal)
        decimalFormat.format(ValueConverter.convert(expression.value, getStyle().isDecimal))
    else
        ValueConverter.convert(expression.value, getStyle().isDecimal).toString()

    /**
     * Infinity, true and false are checked before numbers, so those constants never show a unit.
     */
    private fun formatConstant(expression: Constant, withUnit: Boolean, context: Context? = null) = when {
        expression.isInfinity() -> "\u221e" //infinity sign
        expression.isTrue() -> context?.getString(R.string.True) ?: "true"
        expression.isFalse() -> context?.getString(R.string.False) ?: "false"
        else -> {
            "${formatNumber()}${(if (withUnit) getStyle().unit else "") ?: ""}"
        }
    }

    companion object {
        private val decimalFormat = NumberFormat.getInstance().apply { minimumFractionDigits = 1 }
        val booleanLabels = arrayOf("True", "False")
    }

}
