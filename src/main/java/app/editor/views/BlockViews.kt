/*
 * Builds the Android views that show expression blocks in the editor and provides shared sizing,
 * margin and click helpers for them. createExpressionView picks a factory from the expression's
 * runtime type. Each factory creates a view from the receiver's context, wraps the expression and
 * its parent in a view model, and binds it. Most bindings also pass the caller's onDrop and an
 * edit callback that opens ChangeActivity or ChangeValueActivity with that model. The layout
 * helpers give blocks a fixed height, either square or content-wide, and set their margins.
 * setDebouncedClickListener drops taps that come too soon after the last handled one.
 */
package app.editor.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DimenRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import app.block.ui.DisplayTextParams
import app.blocks.Angle
import app.blocks.ButtonMode
import app.blocks.ButtonPort
import app.blocks.Condition
import app.blocks.Constant
import app.blocks.DeviceInput
import app.blocks.Expression
import app.blocks.ImageNode
import app.blocks.InputNode
import app.blocks.MelodyNode
import app.blocks.NoteNode
import app.blocks.OperatorNode
import app.blocks.OutputNode
import app.blocks.ReadOnlyVariable
import app.blocks.RgbColor
import app.blocks.TextValue
import app.blocks.Variable
import app.blocks.viewmodel.ActionViewModel
import app.blocks.viewmodel.ColorViewModel
import app.blocks.viewmodel.ConditionViewModel
import app.blocks.viewmodel.ConstantValueViewModel
import app.blocks.viewmodel.DeviceViewModel
import app.blocks.viewmodel.ExpressionViewModel
import app.blocks.viewmodel.ImageViewModel
import app.blocks.viewmodel.InputViewModel
import app.blocks.viewmodel.MelodyViewModel
import app.blocks.viewmodel.NoteViewModel
import app.blocks.viewmodel.OutputViewModel
import app.blocks.viewmodel.ParentViewModel
import app.blocks.viewmodel.ResultButtonViewModel
import app.blocks.viewmodel.TextButtonViewModel
import app.blocks.viewmodel.TextValueViewModel
import app.blocks.viewmodel.VariableViewModel
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.change.ChangeActivity
import com.garvenia.robots.screens.value.ChangeValueActivity
import ui.blocks.ExpressionDragFactory

/**
 * Creates view of block of expression
 */
internal fun View.createExpressionView(
        expression: Expression?,
        childIndex: Int,
        parentViewModel: ParentViewModel,
        onDrop: () -> Unit
): View {
    // Kotlin takes the first `is` branch that matches, so order matters. ReadOnlyVariable is
    // passed where a Variable is expected, so it is a Variable subtype, and its branch must stay
    // above the Variable branch or it would get the editable value view. A null expression, or any
    // type not listed, reaches else and throws.
    return when (expression) {
        is Condition -> createConditionView(expression, parentViewModel, onDrop)
        is RgbColor -> createColorView(expression, parentViewModel)
        is Constant -> createConstantView(expression, parentViewModel, onDrop)
        is ReadOnlyVariable -> createVariableView(expression, parentViewModel)
        is Angle -> createAngleView(expression, parentViewModel, onDrop)
        is DeviceInput -> createDeviceView(expression, parentViewModel)
        is Variable -> if (parentViewModel is ActionViewModel || parentViewModel is DisplayTextParams) {
            // Under an ActionViewModel or DisplayTextParams parent, a variable is shown as a
            // reference that opens the variable chooser and ignores drops.
            createVariableView(expression, parentViewModel)
        } else {
            // Under any other parent, the variable is shown as a value that passes on the caller's
            // onDrop and opens the value editor.
            createVariableValueView(expression, parentViewModel, onDrop)
        }
        is InputNode -> createResultView(expression, parentViewModel, onDrop)
        is OutputNode -> createOutputView(expression, parentViewModel, onDrop)
        is ButtonPort -> createButtonView(expression, parentViewModel, onDrop)
        is ButtonMode -> createButtonModeView(expression, parentViewModel, onDrop)
        is OperatorNode -> createOperatorView(expression, parentViewModel, onDrop)
        is TextValue -> createTextView(expression, parentViewModel, onDrop)
        is ImageNode -> createImageView(expression, parentViewModel, onDrop)
        is NoteNode -> createNoteView(expression, parentViewModel, onDrop)
        is MelodyNode -> createMelodyView(expression, parentViewModel, onDrop)
        else -> throw IllegalArgumentException("Can't render this expression $expression in $parentViewModel")
    }
}

/**
 * An angle reuses the generic ConstantView with a plain ExpressionViewModel, so editing it goes
 * through the same value screen as constants and text.
 */
internal fun View.createAngleView(
        angle: Angle,
        parentViewModel: ParentViewModel,
        onDrop: () -> Unit
) = ConstantView<ExpressionViewModel>(context).apply {
    bindConstant(
            viewModel = ExpressionViewModel(angle, parentViewModel),
            onDrop = onDrop
    ) { model ->
        ChangeValueActivity.start(this.context, model)
    }
}

/**
 * The drop callback here is a no-op, so dropping onto a variable reference never notifies the
 * caller, even if the caller supplied an onDrop.
 */
internal fun View.createVariableView(
        variable: Variable,
        parentViewModel: ParentViewModel
) = ConstantView<VariableViewModel>(context).apply {
    bindConstant(
            viewModel = VariableViewModel(variable, parentViewModel),
            onDrop = {}
    ) { model ->
        ChangeActivity.startVariable(context, model)
    }
}

internal fun View.createButtonModeView(
        buttonMode: ButtonMode,
        parentViewModel: ParentViewModel,
        onDrop: () -> Unit
) = ButtonModeView(context).apply {
    // The edit lambda names the outer receiver's context explicitly. The new view was created from
    // that same context, so either one starts the activity from the same Context.
    bindModel(
            buttonModeViewModel = ResultButtonViewModel(buttonMode, parentViewModel),
            onDrop = onDrop
    ) { model ->
        ChangeActivity.startButtonMode(this@createButtonModeView.context, model)
    }
}

internal fun View.createButtonView(
        button: ButtonPort,
        parentViewModel: ParentViewModel,
        onDrop: () -> Unit
) = ButtonView(context).apply {
    bindButton(
            buttonViewModel = TextButtonViewModel(button, parentViewModel),
            onDrop = onDrop
    ) { model ->
        ChangeActivity.startButton(this@createButtonView.context, model)
    }
}

/**
 * Colour swatches get only a view model: no drop callback and no edit callback is passed to
 * bindColor.
 */
private fun View.createColorView(
        color: RgbColor,
        parentViewModel: ParentViewModel
) = ColorSwatchView(context).apply {
    bindColor(ColorViewModel(color, parentViewModel))
}

/**
 * Conditions use the same OperatorBlockView as operators but wrap the node directly in a
 * ConditionViewModel.
 */
internal fun View.createConditionView(
        condition: Condition,
        parentViewModel: ParentViewModel,
        onDrop: () -> Unit
) = OperatorBlockView(context).apply {
    bind(
            operatorViewModel = ConditionViewModel(condition, parentViewModel),
            onDrop = onDrop
    ) { operatorViewModel ->
        ChangeActivity.startOperator(context, operatorViewModel)
    }
}

internal fun View.createConstantView(
        constant: Constant,
        parentViewModel: ParentViewModel,
        onDrop: () -> Unit
) = ConstantView<ConstantValueViewModel>(context).apply {
    bindConstant(
            viewModel = ConstantValueViewModel(constant, parentViewModel),
            onDrop = onDrop
    ) { model ->
        ChangeValueActivity.start(this.context, model)
    }
}

/**
 * Device inputs, like colours, are bound with a view model only and get no drop or edit callback
 * from here.
 */
private fun View.createDeviceView(
        device: DeviceInput,
        parentViewModel: ParentViewModel
) = DeviceView(context).apply {
    bindDevice(DeviceViewModel(device, parentViewModel))
}

internal fun View.createImageView(
        image: ImageNode,
        parentViewModel: ParentViewModel,
        onDrop: () -> Unit
) = ImageTileView(context).apply {
    bindResult(
            resultViewModel = ImageViewModel(image, parentViewModel),
            onDrop = onDrop
    ) { model ->
        ChangeActivity.startImage(this@createImageView.context, model)
    }
}

internal fun View.createMelodyView(
        melody: MelodyNode,
        parentViewModel: ParentViewModel,
        onDrop: () -> Unit
) = MelodyBlockView(context).apply {
    bind(
            melodyViewModel = MelodyViewModel(melody, parentViewModel),
            onDrop = onDrop
    ) { model ->
        ChangeActivity.startMelody(this@createMelodyView.context, model)
    }
}

internal fun View.createNoteView(
        note: NoteNode,
        parentViewModel: ParentViewModel,
        onDrop: () -> Unit
) = NoteBlockView(context).apply {
    bind(
            noteViewModel = NoteViewModel(note, parentViewModel),
            onDrop = onDrop
    ) { model ->
        ChangeActivity.startNote(this@createNoteView.context, model)
    }
}

/**
 * The operator icon adds a rectangular background and an elevation taken from a dimension resource
 * on top of the shared base image view.
 */
internal fun createOperatorIconView(
        context: Context,
        iconRes: Int
) = createIconImageView(context, iconRes).apply {
    setBackgroundResource(R.drawable.operator_rectangle_background)
    // ViewCompat applies the elevation only where the platform supports it and does nothing on
    // older releases.
    ViewCompat.setElevation(this, resources.getDimension(R.dimen.expression_elevation))
}

/**
 * The round variant differs from the operator icon only by its circle background, and it has no
 * elevation.
 */
internal fun createIconView(
        context: Context,
        iconRes: Int
) = createIconImageView(context, iconRes).apply {
    setBackgroundResource(R.drawable.operator_circle_background)
}

private fun createIconImageView(
        context: Context,
        iconRes: Int
) = AppCompatImageView(context).apply {
    setImageResource(iconRes)
    // CENTER_INSIDE scales the icon down uniformly until it fits, and never scales a smaller icon
    // up.
    scaleType = ImageView.ScaleType.CENTER_INSIDE
}

internal fun View.applyOperatorLayoutParams() {
    // The LinearLayout params it installs only take effect as intended inside a LinearLayout
    // parent.
    layoutParams = createOperatorLayoutParams(context)
}

internal fun createOperatorLayoutParams(context: Context): LinearLayout.LayoutParams {
    // Operator slots are a fixed square of operator_expression_size on both axes, with margins
    // only at start and end.
    return LinearLayout.LayoutParams(
            context.resources.getDimensionPixelSize(R.dimen.operator_expression_size),
            context.resources.getDimensionPixelSize(R.dimen.operator_expression_size)
    ).apply {
        setStartEndMargins(this, context, R.dimen.operator_expression_margin)
    }
}

internal fun View.createOperatorView(
        operator: OperatorNode,
        parentViewModel: ParentViewModel,
        onDrop: () -> Unit
) = OperatorBlockView(context).apply {
    bind(
            operatorViewModel = ExpressionDragFactory.createDragItem(operator, parentViewModel),
            onDrop = onDrop
    ) { operatorViewModel ->
        ChangeActivity.startOperator(context, operatorViewModel)
    }
}

internal fun View.createOutputView(
        output: OutputNode,
        parentViewModel: ParentViewModel,
        onDrop: () -> Unit
) = OutputBlockView(context).apply {
    bind(
            outputViewModel = OutputViewModel(output, parentViewModel),
            onDrop = onDrop
    ) { model ->
        ChangeActivity.startOutput(this@createOutputView.context, model)
    }
}

internal fun View.createResultView(
        input: InputNode,
        parentViewModel: ParentViewModel,
        onDrop: () -> Unit
) = ResultBlockView(context).apply {
    bind(
            resultViewModel = InputViewModel(input, parentViewModel),
            onDrop = onDrop
    ) { model ->
        ChangeActivity.startResult(this@createResultView.context, model)
    }
}

internal fun View.createTextView(
        text: TextValue,
        parentViewModel: ParentViewModel,
        onDrop: () -> Unit
) = ConstantView<TextValueViewModel>(context).apply {
    bindConstant(
            viewModel = TextValueViewModel(text, parentViewModel),
            onDrop = onDrop
    ) { model ->
        ChangeValueActivity.start(this.context, model)
    }
}

internal fun View.createVariableValueView(
        variable: Variable,
        parentViewModel: ParentViewModel,
        onDrop: () -> Unit
) = ConstantView<VariableViewModel>(context).apply {
    bindConstant(
            viewModel = VariableViewModel(variable, parentViewModel),
            onDrop = onDrop
    ) { model ->
        ChangeValueActivity.start(this.context, model)
    }
}

/**
 * The height is always constant_expression_size. With variableWidth false the block is a square of
 * that size; with true its width follows the content.
 */
private fun createConstantLayoutParams(context: Context, variableWidth: Boolean): LinearLayout.LayoutParams {
    return LinearLayout.LayoutParams(
            if (variableWidth) {
                ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                context.resources.getDimensionPixelSize(R.dimen.constant_expression_size)
            },
            context.resources.getDimensionPixelSize(R.dimen.constant_expression_size)
    )
}

/**
 * This is the same as the regular variant but uses the smaller size and adds tiny_margin on all
 * four sides, while the regular params have no margins.
 */
private fun createSmallConstantLayoutParams(context: Context, variableWidth: Boolean): LinearLayout.LayoutParams {
    return LinearLayout.LayoutParams(
            if (variableWidth) {
                ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                context.resources.getDimensionPixelSize(R.dimen.constant_expression_smaller_size)
            },
            context.resources.getDimensionPixelSize(R.dimen.constant_expression_smaller_size)
    ).apply {
        setUniformMargins(this, context, R.dimen.tiny_margin)
    }
}

private fun setUniformMargins(params: ViewGroup.MarginLayoutParams, context: Context, @DimenRes dimenRes: Int) {
    // getDimensionPixelOffset converts the dimension to pixels and truncates the fraction.
    context.resources.getDimensionPixelOffset(dimenRes).let { margin ->
        params.setMargins(margin, margin, margin, margin)
    }
}

/**
 * It sets only the relative start and end margins, which follow layout direction, and leaves top
 * and bottom unchanged.
 */
private fun setStartEndMargins(params: ViewGroup.MarginLayoutParams, context: Context, @DimenRes dimenRes: Int) {
    context.resources.getDimensionPixelOffset(dimenRes).let { margin ->
        params.marginStart = margin
        params.marginEnd = margin
    }
}

/**
 * Applies layout params and minimum width of a constant-sized block to a view
 */
internal fun View.applyBlockSize(small: Boolean, variableWidth: Boolean = false) {
    // A small block gets the smaller, margined params, and any other block gets the regular
    // params.
    layoutParams = if (small) {
        createSmallConstantLayoutParams(context, variableWidth)
    } else {
        createConstantLayoutParams(context, variableWidth)
    }

    // The minimum width matches the block height. Under WRAP_CONTENT width, a view whose measuring
    // honours minimumWidth is therefore never narrower than a square, even with short content.
    minimumWidth = (if (small) {
        context.resources.getDimensionPixelSize(R.dimen.constant_expression_smaller_size)
    } else {
        context.resources.getDimensionPixelSize(R.dimen.constant_expression_size)
    })
}

/**
 * Sets a click listener that prevents rapid repeated clicks
 * The listener ignores clicks on a given view that occur before the debounce period after the last handled click
 * With a null action, clicks do nothing
 */
internal fun View.setDebouncedClickListener(onClick: ((View) -> Unit)?) {
    setOnClickListener(object : View.OnClickListener {

        // The timestamp belongs to this listener instance, so each call starts a fresh debounce
        // window. Because it starts at 0, the first click always passes.
        private var lastClickTime = 0L
        private val debounceIntervalMs = 500L

        override fun onClick(v: View) {
            // Example: a click handled at t=1000 ms blocks any click at 1400 ms (1000+500 > 1400),
            // while a click at 1500 ms passes. Ignored clicks do not move the window.
            if (lastClickTime + debounceIntervalMs <= System.currentTimeMillis()) {
                // The time is recorded before the action runs, so a click counts toward the
                // debounce window even when onClick is null.
                lastClickTime = System.currentTimeMillis()
                onClick?.invoke(v)
            }
        }
    })
}

/**
 * The call form of setDebouncedClickListener that takes the view as its first argument.
 */
@JvmName("setDebouncedClickListenerOn")
internal fun setDebouncedClickListener(view: View, onClick: ((View) -> Unit)?) = view.setDebouncedClickListener(onClick)
