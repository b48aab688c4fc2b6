/*
 * Instruction view model that adds nothing to InstructionViewModel and only forwards its
 * constructor arguments, so every parameter keeps the base style and value options.
 */
package app.block.ui

import app.blocks.BlockInstruction
import app.blocks.viewmodel.InstructionViewModel
import app.support.IconSource
import app.support.TextSource

class DefaultParams(
    action: BlockInstruction,
    labelFactory: TextSource,
    iconFactory: IconSource,
    infoTutorialName: TextSource,
    infoDescFactory: TextSource,
    backgroundRes: Int,
    expressionColorRes: Int
) : InstructionViewModel(
    action, labelFactory, iconFactory, infoTutorialName, infoDescFactory,
    backgroundRes, expressionColorRes
)
