/*
 * Styles play instructions by action name. play_melody and play_note pick a style from the child's
 * node type, and any other name gets an empty style. For every action, editing is limited to
 * constants.
 */
package app.block.ui

import app.blocks.Expression
import app.blocks.MelodyNode
import app.blocks.NoteNode
import app.blocks.BlockInstruction
import app.blocks.viewmodel.InstructionViewModel
import app.support.IconSource
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.value.ChangeValueActivity
import app.blocks.style.ChildStyle as ChangeValueItem

class PlayParams(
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
     * Only the Constant view type is returned, so no other ViewType is offered.
     */
    override fun getValueOptions(): List<ChangeValueActivity.ViewType> =
        listOf(ChangeValueActivity.ViewType.Constant)

    private fun melodyParams(child: Expression): ChangeValueItem {
        // A MelodyNode child is styled as "melody" with the times label; any other child is styled
        // as "times", without a label argument.
        return if (child is MelodyNode) ChangeValueItem(expressionColorRes, "melody", action.name, null, 0, null, R.string.times)
        else ChangeValueItem(expressionColorRes, "times", action.name, null, 0, null)
    }

    private fun noteParams(child: Expression): ChangeValueItem {
        // A NoteNode gets the "note" style. Any other child takes the base style with labelRes set
        // to play_for, which changes the object the base call returned in place.
        return if (child is NoteNode) ChangeValueItem(expressionColorRes, "note", action.name, null, 0, null)
        else super.getChildStyle(child).also { it.labelRes = R.string.play_for }
    }

    override fun getChildStyle(child: Expression): ChangeValueItem {
        // Any other action name gets ChangeValueItem.empty() rather than the base style.
        return when (action.name) {
            "play_melody" -> melodyParams(child)
            "play_note" -> noteParams(child)
            else -> ChangeValueItem.empty()
        }
    }
}
