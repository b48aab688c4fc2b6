/*
 * Styles a block instruction's parameters for editing: the first parameter as a time with unit
 * "s", every other one as a speed with unit "%". Each style keeps the color the base view model
 * gives that child.
 */
package app.block.ui

import app.blocks.BlockInstruction
import app.blocks.Expression
import app.blocks.viewmodel.InstructionViewModel
import app.support.IconSource
import app.support.TextSource
import app.blocks.style.ChildStyle as ChangeValueItem

class ActionTimeOrSpeedParams(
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
        // indexOf returns the first equal parameter, so a child that is not in the list (-1) gets
        // the speed style.
        if (action.parameters.indexOf(child) == 0)
        {
            // The second text comes from the action name: underscores become spaces and "wards" is
            // dropped, so "turn_backwards" becomes "turn back".
            return ChangeValueItem(
                super.getChildStyle(child).color,
                "time",
                action.name.replace("_", " ").replace("wards", ""),
                "s", 0, null)
        }

        return ChangeValueItem(
            super.getChildStyle(child).color,
            "speed",
            action.name.replace("_", " ").replace("wards", ""),
            "%", 0, 100)
    }
}
