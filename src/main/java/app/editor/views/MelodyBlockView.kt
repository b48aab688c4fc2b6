/*
 * Shows a melody as a centered text block sized to its content, with its style applied once at
 * construction. bind then sets the melody's name as the text, stores the drop callback and sends
 * debounced clicks to the caller with the bound view model.
 */
package app.editor.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import app.blocks.viewmodel.MelodyViewModel
import com.daftmobile.Skribots.v2.R

@SuppressLint("ViewConstructor")
class MelodyBlockView(context: Context) : AppCompatTextView(context) {
    private var onDrop: () -> Unit = MelodyDefaultDropCallback

    init {
        TextViewCompat.setTextAppearance(this, R.style.TextAppearance_AppCompat_Subhead)
        applyBlockSize(small = false, variableWidth = true)
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.expression_background_constant)
        // setPaddingRelative works with start and end, so the horizontal padding follows
        // right-to-left layouts.
        setPaddingRelative(
            resources.getDimensionPixelSize(R.dimen.small_margin), 0,
            resources.getDimensionPixelSize(R.dimen.small_margin), 0
        )
    }

    fun bind(
        melodyViewModel: MelodyViewModel,
        onDrop: () -> Unit,
        onClick: (MelodyViewModel) -> Unit
    ) {
        this.onDrop = onDrop
        this.text = melodyViewModel.melody.name
        setDebouncedClickListener {
            onClick(melodyViewModel)
        }
    }

    /**
     * Default for onDrop so the field is never null before bind runs; invoking it does nothing.
     */
    private object MelodyDefaultDropCallback : () -> Unit {
        override fun invoke() {
            doNothing()
        }

        fun doNothing() {
        }
    }
}
