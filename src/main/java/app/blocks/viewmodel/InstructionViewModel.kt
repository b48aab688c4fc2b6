/*
 * Ties a BlockInstruction to a tutorial block with a random UUID, and acts as the parent of the
 * instruction's parameters. create returns the held instruction itself.
 */
package app.blocks.viewmodel

import app.block.ui.TutorialBlock
import app.blocks.BlockInstruction
import app.blocks.Expression
import app.blocks.style.ChildStyle as ViewStyle
import app.support.IconSource
import app.support.TextSource
import java.util.UUID

abstract class InstructionViewModel(
    val instruction: BlockInstruction,
    labelFactory: TextSource,
    iconFactory: IconSource,
    infoTutorialName: TextSource,
    infoDescFactory: TextSource,
    backgroundRes: Int,
    val expressionColorRes: Int
) : TutorialBlock(
    UUID.randomUUID(),
    backgroundRes,
    expressionColorRes,
    labelFactory,
    iconFactory,
    infoTutorialName,
    infoDescFactory
), ParentViewModel {

    override fun create(): BlockInstruction = instruction

    /**
     * A child not found in the parameters is ignored. If a value appears more than once, only the
     * first equal entry is replaced.
     */
    override fun replaceChild(child: Expression, newChild: Expression?) {
        val childIndex = instruction.parameters.indexOf(child)
        if (childIndex != -1) {
            instruction.parameters[childIndex] = newChild
        }
    }

    // Every parameter slot shares the same style, derived from the instruction name
    override fun getChildStyle(child: Expression) = ViewStyle(
        color = expressionColorRes,
        type = "time",
        label = instruction.name.replace("_", " ").replace("wards", ""),
        unit = "s",
        0,
        null
    )

}
