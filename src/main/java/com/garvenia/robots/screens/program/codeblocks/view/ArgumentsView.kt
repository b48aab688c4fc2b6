/*
 * Renders the argument slots of a code block as one horizontal row in the program editor. bind
 * clears the row, stores the insert callback and picks a layout from the runtime type of the bound
 * item. Every branch ends in addParameterViews or addLabeledViews, which build one expression view
 * per argument through createExpressionView, passing its index and a parent view model, and then
 * place text labels around those views. Label text comes either from string resources or from the
 * parent view model's style for each child.
 */
package com.garvenia.robots.screens.program.codeblocks.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import app.block.ui.ActionTimeOrSpeedParams
import app.block.ui.BlockBase
import app.block.ui.DefaultParams
import app.block.ui.DisplayTextParams
import app.block.ui.FromToParams
import app.block.ui.MotorTimeOrSpeedParams
import app.block.ui.MoveParams
import app.block.ui.PinReadParams
import app.block.ui.PinWriteParams
import app.block.ui.PinnedBlock
import app.block.ui.PlayParams
import app.block.ui.SensorBlock
import app.block.ui.VariableOrValueParams
import app.blocks.Block
import app.blocks.ConditionBlock
import app.blocks.Expression
import app.blocks.Variable
import app.blocks.viewmodel.ActionViewModel
import app.blocks.viewmodel.BlockViewModel
import app.blocks.viewmodel.BlockViewModel2
import app.blocks.viewmodel.InstructionViewModel
import app.blocks.viewmodel.ParentViewModel
import app.editor.views.createExpressionView
import app.support.loadDrawableCompat
import com.daftmobile.Skribots.v2.R

class ArgumentsView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Set at the start of every bind, before any child is built, so each expression view receives
     * the callback from the latest bind.
     */
    private var onInsert: () -> Unit = {}

    init {
        clipChildren = false
        // The divider is drawn only between children, so it separates labels from expression views
        // but never appears at either end of the row.
        dividerDrawable = loadDrawableCompat(context, R.drawable.expression_item_divider)
        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        gravity = Gravity.CENTER_VERTICAL
    }

    private fun addParameterViews(parameters: Array<out Expression?>, parentViewModel: ParentViewModel) {

        // The index i is the argument's position in the array, and null expressions are passed
        // through unchanged.
        parameters.mapIndexed { i, expression ->
            createExpressionView(expression, i, parentViewModel, onInsert)
        }.forEach { addView(it) }
    }

    /**
     * The labels are crossed: the first expression gets the label from the second expression's
     * style, and the second gets the label from the first's. With reverse set to true, the row
     * reads first, label(style of second), second, label(style of first).
     */
    private fun addLabeledPair(
        first: Expression,
        second: Expression,
        parentViewModel: ParentViewModel
    ) =
        addLabeledViews(
            arrayOf(
                context.getString(parentViewModel.getChildStyle(second).labelRes) to first,
                context.getString(parentViewModel.getChildStyle(first).labelRes) to second
            ),
            parentViewModel,
            true
        )


    /**
     * The text slot has an empty label, and labels come before expressions, so the row is: empty
     * label, text, display label, display.
     */
    private fun addDisplayActionViews(
        text: Expression,
        display: Expression,
        parentViewModel: ParentViewModel
    ) =
        addLabeledViews(
            arrayOf(
                "" to text,
                context.getString(R.string.display_action_on_label) to display
            ),
            parentViewModel,
            false
        )


    /**
     * The read source is argument 0 and the target variable is argument 1. Here the label comes
     * before each expression.
     */
    private fun addReadActionViews(
        from: Expression,
        to: Variable,
        parentViewModel: ActionViewModel
    ) =
        addLabeledViews(
            arrayOf(
                context.getString(R.string.read_action_from_label) to from,
                context.getString(R.string.read_action_to_label) to to
            ),
            parentViewModel,
            false
        )


    private fun addLabeledViews(
        parameters: Array<Pair<String, Expression>>,
        parentViewModel: ParentViewModel,
        rewerse: Boolean
    ) {

        // Each name and expression pair becomes a label view and an expression view, and the
        // expression keeps the pair's index.
        parameters.mapIndexed { i, (name, expression) ->
            Pair(
                createLabel(name),
                createExpressionView(expression, i, parentViewModel, onInsert)
            )
        }.flatMap {
            // For two parameters, rewerse true gives [expr0, label0, expr1, label1] and false
            // gives [label0, expr0, label1, expr1].
            if (rewerse) listOf(it.second, it.first) else listOf(
                it.first,
                it.second
            )
        }
            .forEach { addView(it) }
    }

    private fun addLabeledExpressionViews(
        expressions: Array<out Expression?>,
        viewModel: ParentViewModel,
        reverse: Boolean
    ) {
        // The !! throws if any parameter is null, so this path needs every argument to be present.
        // Each label comes from that argument's own child style.
        expressions.map { context.getString(viewModel.getChildStyle(it!!).labelRes) to it }
            .toTypedArray()
            .run { addLabeledViews(this, viewModel, reverse) }
    }

    private fun createLabel(label: String) =
        AppCompatTextView(context).apply {
            text = label
            TextViewCompat.setTextAppearance(
                this,
                R.style.TextAppearance_AppCompat_Subhead_Inverse
            )
        }

    /**
     * removeAllViews stops a rebind from stacking new views on top of old ones. Branches are
     * tested from top to bottom and only the first match runs. An item that matches no branch
     * leaves the row empty.
     */
    fun bind(boundItem: BlockBase, newOnInsert: () -> Unit) {
        onInsert = newOnInsert
        removeAllViews()
        when (boundItem) {
            is VariableOrValueParams -> addLabeledExpressionViews(
                boundItem.instruction.parameters,
                boundItem,
                true
            )
            is DefaultParams ->
                addLabeledExpressionViews(boundItem.instruction.parameters, boundItem, true)
            is ActionTimeOrSpeedParams ->
                addLabeledExpressionViews(boundItem.instruction.parameters, boundItem, true)
            is MoveParams ->
                addLabeledExpressionViews(boundItem.instruction.parameters, boundItem, true)
            is MotorTimeOrSpeedParams ->
                addLabeledExpressionViews(boundItem.instruction.parameters, boundItem, true)
            is DisplayTextParams -> {
                // requireNoNulls throws if any argument is null, and there must be at least two
                // arguments or the indexing fails.
                val parameters = boundItem.instruction.parameters.requireNoNulls()
                addDisplayActionViews(parameters[0], parameters[1], boundItem)
            }
            is PlayParams -> {
                val parameters = boundItem.instruction.parameters.requireNoNulls().toList()
                addLabeledPair(parameters[0], parameters[1], boundItem)
            }
            is SensorBlock -> {
                // The parent here is a new ActionViewModel that wraps the instruction instead of
                // boundItem, and both from and to must be non-null.
                val instruction = boundItem.instruction
                addReadActionViews(
                    instruction.from!!,
                    instruction.to!!,
                    ActionViewModel(instruction)
                )
            }
            is PinReadParams -> addLabeledExpressionViews(boundItem.instruction.parameters, boundItem, false)
            is PinWriteParams -> addLabeledExpressionViews(boundItem.instruction.parameters, boundItem, true)
            is FromToParams -> addLabeledExpressionViews(boundItem.instruction.parameters, boundItem, false)
            is InstructionViewModel -> addParameterViews(
                boundItem.instruction.parameters,
                boundItem
            )
            is PinnedBlock -> {
                // The row becomes [argument 0, label, argument 1]. Each call passes a one-element
                // array, so both views get index 0, and each gets its own new BlockViewModel2. If
                // the condition is null, null expressions are passed along.
                if (boundItem.block is ConditionBlock) {
                    val irqIs = resources.getString(R.string.irq_is)
                    addParameterViews(
                        arrayOf(
                            (boundItem.block as ConditionBlock).condition?.parameters?.get(
                                0
                            )
                        ), BlockViewModel2(boundItem.block as ConditionBlock)
                    )
                    addView(createLabel(irqIs))
                    addParameterViews(
                        arrayOf(
                            (boundItem.block as ConditionBlock).condition?.parameters?.get(
                                1
                            )
                        ), BlockViewModel2(boundItem.block as ConditionBlock)
                    )
                } else
                    addParameterViews(
                        arrayOf(boundItem.block.expression),
                        BlockViewModel(boundItem.block)
                    )
                // The Then label is added only for IF and IFELSE blocks, after their expression
                // views, in both the condition and the plain expression cases.
                val then = resources.getString(R.string.Then)
                if (listOf(Block.BlockType.IF, Block.BlockType.IFELSE).contains(boundItem.block.type)) addView(
                    createLabel(
                        then
                    )
                )
            }
        }


    }
}
