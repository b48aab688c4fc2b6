/*
 * Styles every parameter of an instruction block the same way. The color comes from the base view
 * model. There is no type, unit or bounds, the label resource is empty, and children do not
 * consume size.
 */
package app.block.ui

import app.blocks.BlockInstruction
import app.blocks.Expression
import app.blocks.style.ChildStyle
import app.blocks.viewmodel.InstructionViewModel
import app.support.IconSource
import app.support.TextSource
import com.daftmobile.Skribots.v2.R

class ChildAwareBlock(
    action: BlockInstruction,
    labelFactory: TextSource,
    iconFactory: IconSource,
    infoTutorialName: TextSource,
    infoDescFactory: TextSource,
    backgroundRes: Int,
    expressionColorRes: Int,
) : InstructionViewModel(
    action, labelFactory, iconFactory,
    infoTutorialName, infoDescFactory, backgroundRes, expressionColorRes
) {
    /**
     * Each call builds a new ChildStyle, and create() is called again for every child looked up.
     */
    override fun getChildStyle(child: Expression): ChildStyle = ChildStyle(
        color = if (create().parameters.indexOf(child) == 0) super.getChildStyle(child).color
        else super.getChildStyle(child).color,
        type = null,
        label = null,
        unit = null,
        min = null,
        max = null,
        labelRes = R.string.empty,
        consumesSize = false,
    )
}
