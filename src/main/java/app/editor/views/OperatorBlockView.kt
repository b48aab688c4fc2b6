/*
 * Lays out a binary expression as a horizontal row of left operand, operator icon and right
 * operand. bind rebuilds the row from an OperatorParent each time it is called, and the icon's
 * behavior depends on the concrete model type. For an OperatorViewModel, a gesture detector turns
 * a long press into a drag of the icon that carries the model, and turns a single tap into opening
 * ChangeActivity. A ConditionViewModel gets a plain icon. Both kinds get a debounced click that
 * calls the caller's onClick.
 */
package app.editor.views

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import app.blocks.viewmodel.OperatorViewModel as CommandViewModel
import app.blocks.viewmodel.ConditionViewModel
import app.blocks.viewmodel.OperatorParent
import app.blocks.viewmodel.OperatorViewModel
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.change.ChangeActivity
import drag.DragData
import drag.DragPayload
import gesture.TapGestureDetector

@SuppressLint("ViewConstructor")
class OperatorBlockView(context: Context) : LinearLayout(context) {
    private lateinit var operatorView: View
    private var onDrop: () -> Unit = OperatorDefaultDropCallback

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Children may draw outside their own bounds instead of being clipped.
        clipChildren = false
    }

    fun bind(
        operatorViewModel: OperatorParent,
        onDrop: () -> Unit,
        onClick: (OperatorParent) -> Unit
    ) {
        this.onDrop = onDrop
        // Clearing first keeps a re-bound view from piling up children left by an earlier model;
        // the operand indices 0 and 1 mark left and right.
        this.removeAllViews()
        this.operatorView = createOperatorView(operatorViewModel.getOperatorIcon(), operatorViewModel, onClick)
        this.addView(createExpressionView(operatorViewModel.leftOperand, 0, operatorViewModel, this.onDrop))
        this.addView(operatorView)
        this.addView(createExpressionView(operatorViewModel.rightOperand, 1, operatorViewModel, this.onDrop))
        // The background is cleared in the other branch so a reused view does not keep the
        // removable style from a previous binding.
        if (operatorViewModel.isRemovable()) {
            this.setBackgroundResource(R.drawable.operator_expression_background)
        } else {
            this.background = null
        }
    }

    private fun createTouchHandler(viewModel: OperatorParent): (View, MotionEvent) -> Boolean {
        val detector = TapGestureDetector(OperatorLongPressListener(viewModel))
        // Returning true consumes every touch event, so the detector alone decides between a tap
        // and a long press.
        return { _, motionEvent ->
            detector.onTouchEvent(motionEvent)
            true
        }
    }

    private inner class OperatorLongPressListener(
        private val viewModel: OperatorParent
    ) : TapGestureDetector.SimpleListener() {
        override fun onLongPress(motionEvent: MotionEvent) {
            // CommandViewModel is an import alias of OperatorViewModel.
            if (viewModel is CommandViewModel) {
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                val dragData = ClipData(
                    "Skribot block command", arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN),
                    ClipData.Item("Skribot block command")
                )
                // Only the icon is dragged, with a shadow built from it; the payload tells the
                // drop target to move this view model, and the flags are 0.
                ViewCompat.startDragAndDrop(
                    operatorView,
                    dragData, View.DragShadowBuilder(operatorView), DragPayload(DragData.DragAction.MOVE, viewModel),
                    0
                )
            }
        }

        override fun onSingleTap(motionEvent: MotionEvent) {
            ChangeActivity.startOperator(this@OperatorBlockView.context, viewModel)
        }
    }

    private fun createOperatorView(
        iconId: Int,
        viewModel: OperatorParent,
        onClick: (OperatorParent) -> Unit
    ): View {
        val theView: View = when (viewModel) {
            is OperatorViewModel -> {
                createOperatorIconView(context, iconId).apply {
                    setOnTouchListener(createTouchHandler(viewModel))
                }
            }
            is ConditionViewModel -> {
                createIconView(context, iconId)
            }
            else -> {
                // Any OperatorParent other than the two handled types makes bind fail with this
                // exception.
                throw IllegalArgumentException("Unknown operator type ${viewModel.javaClass.simpleName}")
            }
        }
        theView.applyOperatorLayoutParams()
        theView.setDebouncedClickListener { onClick(viewModel) }
        return theView
    }

    private object OperatorDefaultDropCallback : () -> Unit {
        override fun invoke() {
            doNothing()
        }

        fun doNothing() {
        }
    }
}
