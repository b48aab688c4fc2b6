/*
 * Shows a note's name in a centered, fixed-size text block whose style is applied once at
 * construction. bind fills in the text, keeps the drop callback and passes debounced clicks on
 * with the bound note view model.
 */
package app.editor.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import app.blocks.viewmodel.NoteViewModel
import com.daftmobile.Skribots.v2.R

@SuppressLint("ViewConstructor")
class NoteBlockView(context: Context) : AppCompatTextView(context) {
    private var onDrop: () -> Unit = NoteDefaultDropCallback

    init {
        TextViewCompat.setTextAppearance(this, R.style.TextAppearance_AppCompat_Subhead)
        // Unlike the melody block, no variableWidth is passed and no padding is set.
        applyBlockSize(small = false)
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.expression_background_constant)
    }

    fun bind(
        noteViewModel: NoteViewModel,
        onDrop: () -> Unit,
        onClick: (NoteViewModel) -> Unit
    ) {
        this.onDrop = onDrop
        this.text = noteViewModel.note.name
        setDebouncedClickListener {
            onClick(noteViewModel)
        }
    }

    /**
     * Non-null default for onDrop until bind replaces it; it does nothing.
     */
    private object NoteDefaultDropCallback : () -> Unit {
        override fun invoke() {
            doNothing()
        }

        fun doNothing() {
        }
    }
}
