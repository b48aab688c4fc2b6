/*
 * Styles the first parameter as a time with unit "s" and every other one as a speed with unit "%"
 * and the numbers 0 and 100, each keeping the base color.
 */
package app.block.ui

import app.blocks.BlockInstruction
import app.blocks.Expression
import app.blocks.viewmodel.InstructionViewModel
import app.support.IconSource
import app.support.TextSource
import app.blocks.style.ChildStyle as ChangeValueItem

class MotorTimeOrSpeedParams(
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
        // The second text is fixed here: empty for time and "turn" for speed, not derived from the
        // action name. A child not found (-1) gets the speed style.
        if (action.parameters.indexOf(child) == 0)
        {
            return ChangeValueItem(super.getChildStyle(child).color, "time", "", "s", 0, null)
        }

        return ChangeValueItem(super.getChildStyle(child).color, "speed", "turn", "%", 0, 100)
    }
}
