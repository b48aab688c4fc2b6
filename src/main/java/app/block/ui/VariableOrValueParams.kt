/*
 * Styles the first parameter as "variable" with the set_as label and every later one as "value",
 * both with a null unit, the number 0 and the base color.
 */
package app.block.ui

import app.blocks.BlockInstruction
import app.blocks.Expression
import app.blocks.viewmodel.InstructionViewModel
import app.support.IconSource
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import app.blocks.style.ChildStyle as ChangeValueItem

class VariableOrValueParams(
    private val action: BlockInstruction,
    labelFactory: TextSource,
    iconFactory: IconSource,
    infoTutorialName: TextSource,
    infoDescFactory: TextSource,
    backgroundRes: Int,
    expressionColorRes: Int
) : InstructionViewModel(
    action, labelFactory, iconFactory, infoTutorialName, infoDescFactory,
    backgroundRes, expressionColorRes
) {

    override fun getChildStyle(child: Expression): ChangeValueItem {
        // A child not among the parameters yields -1 and is styled as a value.
        if (action.parameters.indexOf(child) == 0)
        {
            // The second text is the action name with underscores turned to spaces and "wards"
            // removed, so "set_variable" gives "set variable".
            return ChangeValueItem(
                super.getChildStyle(child).color,
                "variable",
                action.name.replace("_", " ").replace("wards", ""),
                null, 0, null, R.string.set_as_label)
        }

        return ChangeValueItem(
            super.getChildStyle(child).color,
            "value",
            action.name.replace("_", " ").replace("wards", ""),
            null, 0, null)
    }
}
