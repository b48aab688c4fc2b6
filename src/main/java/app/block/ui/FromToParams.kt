/*
 * Gives each parameter only a label, with the other style fields null and the color taken from the
 * base style. The first parameter gets from, the second the read-action to label, and the rest to.
 */
package app.block.ui

import app.blocks.BlockInstruction
import app.blocks.Expression
import app.blocks.viewmodel.InstructionViewModel
import app.support.IconSource
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import app.blocks.style.ChildStyle as ChangeValueItem

class FromToParams(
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
        // A child missing from the parameters yields -1 and is labelled like the third and later
        // ones; equal parameters all take the label of the first match.
        return when (action.parameters.indexOf(child)) {
            0 -> ChangeValueItem(super.getChildStyle(child).color, null, null, null, null, null, R.string.from, false)
            1 -> ChangeValueItem(super.getChildStyle(child).color, null, null, null, null, null, R.string.read_action_to_label, false)
            else -> ChangeValueItem(super.getChildStyle(child).color, null, null, null, null, null, R.string.to, false)
        }
    }
}
