/*
 * Shows a text button block: a centered label on the constant expression background. bindButton
 * copies the model's text and passes the same model to the click callback.
 */
package app.editor.views

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import app.blocks.viewmodel.TextButtonViewModel
import com.daftmobile.Skribots.v2.R

class ButtonView(context: Context)
  : AppCompatTextView(context) {

  private var onDrop: () -> Unit = {}

  init {
    TextViewCompat.setTextAppearance(this, R.style.TextAppearance_AppCompat_Subhead)

    applyBlockSize(
      small = false
    )

    gravity = Gravity.CENTER

    setBackgroundResource(R.drawable.expression_background_constant)
  }

  fun bindButton(
    buttonViewModel: TextButtonViewModel,
    onDrop: () -> Unit,
    onClick: (TextButtonViewModel) -> Unit
  ) {
    this.onDrop = onDrop
    // The text comes straight from the model, with no lookup.
    this.text = buttonViewModel.text
    setDebouncedClickListener(this) {
      onClick.invoke(buttonViewModel)
    }
  }
}
