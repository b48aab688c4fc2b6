/*
 * Lets the user replace the symbol of an operator or a condition's comparator on any
 * OperatorParent. bindViewModel must come first, because it fills the lateinit model, the allowed
 * symbols and the current symbol that every other member reads. Unlike the other choosers, it
 * stores only a symbol string and rebuilds OperatorItems on demand, looking up an icon and a name
 * from the symbol. applyResult always writes the stored symbol back, even when it is unchanged.
 */
package app.editor.picker

import app.blocks.viewmodel.ConditionViewModel
import app.blocks.viewmodel.OperatorParent
import app.blocks.viewmodel.OperatorViewModel
import app.picker.OperatorItem
import com.daftmobile.Skribots.v2.R

class OperatorChooser : OperatorPicker {

    override fun getType() = ItemSelector.ItemType.OPERATOR

    /**
     * Builds fresh items on every call, in the order of the model's symbols array.
     */
    override fun getItems(): List<OperatorItem> = operators.map { operator ->
            operator.toOperatorItem()
        }

    /**
     * Built from the stored symbol, so once bound this never returns null.
     */
    override fun getSelectedItem(): OperatorItem? = operator.toOperatorItem()

    override fun setSelectedItem(item: OperatorItem) {
        // Only the operator string of the item is kept.
        operator = item.operator
    }

    /**
     * Only the two concrete model types have titles; any other OperatorParent makes this throw
     * IllegalStateException.
     */
    override fun getTitleResId() = when (viewModel) {
            is OperatorViewModel -> R.string.change_operator_title
            is ConditionViewModel -> R.string.change_comparator_title
            else -> throw IllegalStateException("Unknown operator type")
        }

    private lateinit var viewModel: OperatorParent

    private lateinit var operators: Array<String>

    private lateinit var operator: String

    override fun applyResult() {
        viewModel.setOperator(operator)
    }

    override fun bindViewModel(viewModel: OperatorParent) {
        this.viewModel = viewModel
        // Starting from the current symbol means applyResult without a pick writes the same symbol
        // back.
        operator = viewModel.getOperatorSymbol()
        operators = viewModel.symbols
    }

    private fun String.toOperatorItem(): OperatorItem {
        val descriptionId = operatorNameRes()
        // Both the icon and the description are looked up from the receiver symbol.
        return OperatorItem(this, operatorIconRes(), 0, descriptionId, 0)
    }

    /**
     * Minus, multiply and divide match the escaped Unicode signs, not ASCII. So an ASCII "-" or
     * "*" falls to the else branch and shows the equals icon.
     */
    private fun String.operatorIconRes() = when (this) {
        "==" -> R.drawable.ic_condition_large_equals
        "!=" -> R.drawable.ic_condition_large_not_equals
        ">" -> R.drawable.ic_condition_large_more
        "<" -> R.drawable.ic_condition_large_less
        "<=" -> R.drawable.ic_condition_large_less_equal
        ">=" -> R.drawable.ic_condition_large_more_equal
        "&&" -> R.drawable.ic_condition_large_and
        "||" -> R.drawable.ic_condition_large_or
        "+" -> R.drawable.ic_operator_large_add
        "\u2212" -> R.drawable.ic_operator_large_subtract
        "\u2715" -> R.drawable.ic_operator_large_multiply
        "\u00f7" -> R.drawable.ic_operator_large_divide
        else -> R.drawable.ic_condition_large_equals
    }

    /**
     * Unmatched symbols get R.string.empty as their name instead of throwing.
     */
    private fun String.operatorNameRes() = when (this) {
        "==" -> R.string.info_equal_tutorial_name
        "!=" -> R.string.info_not_equal_tutorial_name
        ">" -> R.string.info_more_than_tutorial_name
        "<" -> R.string.info_less_than_tutorial_name
        "<=" -> R.string.info_less_than_or_equal_tutorial_name
        ">=" -> R.string.info_more_than_or_equal_tutorial_name
        "&&" -> R.string.info_and_tutorial_name
        "||" -> R.string.info_or_tutorial_name
        "+" -> R.string.info_add_tutorial_name
        "\u2212" -> R.string.info_subtract_tutorial_name
        "\u2715" -> R.string.info_multiply_tutorial_name
        "\u00f7" -> R.string.info_divide_tutorial_name
        else -> R.string.empty
    }
}
