/*
 * Shows an input's name as a centered, variable-width text block. bind reapplies the size and
 * padding, stores the drop callback and passes debounced clicks on with the bound InputViewModel.
 */
package app.editor.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import app.blocks.viewmodel.InputViewModel
import com.daftmobile.Skribots.v2.R

@SuppressLint("ViewConstructor", "AppCompatCustomView")
class ResultBlockView(context: Context) : AppCompatTextView(context) {
    private var onDrop: () -> Unit = ResultDefaultDropCallback

    init {
        TextViewCompat.setTextAppearance(this, R.style.TextAppearance_AppCompat_Subhead)
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.expression_background_constant)
    }

    fun bind(
        resultViewModel: InputViewModel,
        onDrop: () -> Unit,
        onClick: (InputViewModel) -> Unit
    ) {
        this.applyBlockSize(small = false, variableWidth = true)
        // getDimension(...).toInt() truncates, so a margin of 7.6 pixels gives 7, while
        // getDimensionPixelSize in the melody block rounds the same margin to 8.
        setPadding(
            resources.getDimension(R.dimen.small_margin).toInt(), 0,
            resources.getDimension(R.dimen.small_margin).toInt(), 0
        )
        this.onDrop = onDrop
        this.text = resultViewModel.getInputName()
        setDebouncedClickListener { onClick(resultViewModel) }
    }

    /**
     * Non-null default for onDrop until bind runs; it does nothing.
     */
    private object ResultDefaultDropCallback : () -> Unit {
        override fun invoke() {
            doNothing()
        }

        fun doNothing() {}
    }
}
