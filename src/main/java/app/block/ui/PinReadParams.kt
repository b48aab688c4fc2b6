/*
 * Labels the parameters of a pin read: the first gets from_pin and the rest the read-action to
 * label. Every other style field is null and the color comes from the base style.
 */
package app.block.ui

import app.blocks.BlockInstruction
import app.blocks.Expression
import app.blocks.viewmodel.InstructionViewModel
import app.support.IconSource
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import app.blocks.style.ChildStyle as ChangeValueItem

class PinReadParams(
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
        // A child not in the parameter list gives -1 and takes the second label; equal parameters
        // all take the label of the first match.
        return when (action.parameters.indexOf(child)) {
            0 -> ChangeValueItem(super.getChildStyle(child).color, null, null, null, null, null, R.string.from_pin, false)
            else -> ChangeValueItem(super.getChildStyle(child).color, null, null, null, null, null, R.string.read_action_to_label, false)
        }
    }
}
