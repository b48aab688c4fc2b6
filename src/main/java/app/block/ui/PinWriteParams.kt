/*
 * Styles a pin write with colors from the base style. The first parameter gets the to_pin label
 * and the numbers 0 and a value chosen by action name; every other parameter gets an empty label.
 */
package app.block.ui

import app.blocks.BlockInstruction
import app.blocks.Expression
import app.blocks.viewmodel.InstructionViewModel
import app.support.IconSource
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import app.blocks.style.ChildStyle as ChangeValueItem

class PinWriteParams(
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
        return when (action.parameters.indexOf(child)) {
            // The second number is 1 when the action name is digital_write and 255 otherwise:
            // "digital_write" gives 0 and 1, and any other name gives 0 and 255.
            0 -> ChangeValueItem(super.getChildStyle(child).color, null, null, null, 0, if (action.name == "digital_write") 1 else 255, R.string.to_pin, false)
            else -> ChangeValueItem(super.getChildStyle(child).color, null, null, null, null, null, R.string.empty, false)
        }
    }
}
