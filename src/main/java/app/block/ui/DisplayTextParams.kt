/*
 * Limits value editing to constants. For the display_text action it styles every parameter as text
 * in the expression color; other actions keep the base style.
 */
package app.block.ui

import app.blocks.BlockInstruction
import app.blocks.Expression
import app.blocks.viewmodel.InstructionViewModel
import app.support.IconSource
import app.support.TextSource
import com.garvenia.robots.screens.value.ChangeValueActivity
import app.blocks.style.ChildStyle as ChangeValueItem

class DisplayTextParams(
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

    /**
     * Only the Constant view type is returned, so no other ViewType is offered for these
     * parameters.
     */
    override fun getValueOptions(): List<ChangeValueActivity.ViewType> =
        listOf(ChangeValueActivity.ViewType.Constant)

    private fun textParams(child: Expression): ChangeValueItem {
        // The child is ignored, so every parameter gets the same style, colored with
        // expressionColorRes rather than the color of the base style.
        return ChangeValueItem(expressionColorRes, "text", action.name, null, null, null)
    }

    override fun getChildStyle(child: Expression): ChangeValueItem {
        // The match is on the exact name; any other action name falls back to the base style
        // unchanged.
        return when (action.name) {
            "display_text" -> textParams(child)
            else -> super.getChildStyle(child)
        }
    }
}
