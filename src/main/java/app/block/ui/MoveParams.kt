/*
 * Styles three parameter positions of a move instruction, each in the base color: a direction
 * label, a time in "s", and a speed in "%".
 */
package app.block.ui

import app.blocks.BlockInstruction
import app.blocks.Expression
import app.blocks.viewmodel.InstructionViewModel
import app.support.IconSource
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import app.blocks.style.ChildStyle as ChangeValueItem

class MoveParams(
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
            // Position 0 carries only a label: forward_for when the action name is exactly
            // engine_forward, and backwards_for for any other name.
            0 -> {
                ChangeValueItem(
                    super.getChildStyle(child).color,
                    null, null, null, null, null,
                    if (action.name == "engine_forward") R.string.forward_for else R.string.backwards_for,
                    false)
            }
            // Position 1 is the time, with an empty label string; its final flag is true, the only
            // true flag in this method.
            1 -> {
                ChangeValueItem(
                    super.getChildStyle(child).color,
                    "time", "", "s", 0, null,
                    R.string.empty, true)
            }
            else -> {
                // Position 2 and beyond, and a child not in the parameters (-1), get the speed
                // style with "move" as its second text and no label argument.
                ChangeValueItem(super.getChildStyle(child).color,
                    "speed", "move", "%", 0, 100)
            }
        }
    }
}
