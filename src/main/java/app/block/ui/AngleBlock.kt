/*
 * Gives each parameter of an instruction block its editor style by position. The first parameter
 * gets a pin label, the second an angle field, and any others an empty label. Each style keeps the
 * color that the base view model assigns.
 */
package app.block.ui

import app.blocks.BlockInstruction
import app.blocks.Expression
import app.blocks.style.ChildStyle
import app.blocks.viewmodel.InstructionViewModel
import app.support.IconSource
import app.support.TextSource
import com.daftmobile.Skribots.v2.R

class AngleBlock(
    action: BlockInstruction,
    labelFactory: TextSource,
    iconFactory: IconSource,
    infoTutorialName: TextSource,
    infoDescFactory: TextSource,
    backgroundRes: Int,
    expressionColorRes: Int
) : InstructionViewModel(
    action, labelFactory, iconFactory, infoTutorialName,
    infoDescFactory, backgroundRes, expressionColorRes
) {
    /**
     * The position comes from the parameter list of a newly created instruction. A child not found
     * there gets index -1 and falls to the last branch.
     */
    override fun getChildStyle(child: Expression): ChildStyle =
        when (create().parameters.indexOf(child)) {
            0 -> ChildStyle(
                color = super.getChildStyle(child).color,
                type = null,
                label = null,
                unit = null,
                min = null,
                max = null,
                labelRes = R.string.to_pin
            )
            // For example, the second parameter is edited as an angle from 0 to 180 with a degree
            // sign, and it does not consume size.
            1 -> ChildStyle(
                color = super.getChildStyle(child).color,
                type = "angle",
                label = "",
                unit = "°",
                min = 0,
                max = 180,
                labelRes = R.string.to_pin,
                consumesSize = false
            )
            else -> ChildStyle(
                color = super.getChildStyle(child).color,
                type = null,
                label = null,
                unit = null,
                min = null,
                max = null,
                labelRes = R.string.empty
            )
        }

}
