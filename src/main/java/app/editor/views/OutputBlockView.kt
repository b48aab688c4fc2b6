/*
 * Shows an output's pin name as a centered text block. bind chooses the width and padding from the
 * output type, so a reused view is resized on every bind.
 */
package app.editor.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import app.blocks.viewmodel.OutputViewModel
import com.daftmobile.Skribots.v2.R

@SuppressLint("ViewConstructor")
class OutputBlockView(context: Context) : AppCompatTextView(context) {
    private var onDrop: () -> Unit = OutputDefaultDropCallback

    init {
        TextViewCompat.setTextAppearance(this, R.style.TextAppearance_AppCompat_Subhead)
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.expression_background_constant)
    }

    fun bind(
        outputViewModel: OutputViewModel,
        onDrop: () -> Unit,
        onClick: (OutputViewModel) -> Unit
    ) {
        // Only LED and SERVO outputs count as grouped and get variable width plus small_margin
        // horizontal padding; for example a SERVO output gets both, while any other type gets
        // fixed width and zero padding.
        val isGroupedOutput = outputViewModel.output.type == "LED"
                || outputViewModel.output.type == "SERVO"
        val padding = if (isGroupedOutput) resources.getDimension(R.dimen.small_margin).toInt() else 0
        applyBlockSize(small = false, variableWidth = isGroupedOutput)
        // Padding is set in both cases, so the zero value clears padding left over from an earlier
        // grouped binding.
        setPadding(padding, 0, padding, 0)
        this.onDrop = onDrop
        this.text = outputViewModel.getPinName()
        setDebouncedClickListener {
            onClick(outputViewModel)
        }
    }

    private object OutputDefaultDropCallback : () -> Unit {
        override fun invoke() {
            doNothing()
        }

        fun doNothing() {
        }
    }
}
