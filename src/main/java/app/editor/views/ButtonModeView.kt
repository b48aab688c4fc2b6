/*
 * Shows a centered text label for a result button's mode, taken from the button_action_modes
 * string array. The init block fixes the look; bindModel sets the text from the model's mode and
 * wires clicks to the caller's callback.
 */
package app.editor.views

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import app.blocks.viewmodel.ResultButtonViewModel
import app.support.TextSource
import com.daftmobile.Skribots.v2.R

class ButtonModeView(context: Context)
  : AppCompatTextView(context) {

  private var onDrop: () -> Unit = {}

  init {
    TextViewCompat.setTextAppearance(this, R.style.TextAppearance_AppCompat_Subhead)

    applyBlockSize(
      small = false,
      variableWidth = true
    )

    gravity = Gravity.CENTER
    setBackgroundResource(R.drawable.expression_background_constant)
    // Start and end padding follow the layout direction; top and bottom padding is zero.
    setPaddingRelative(
      resources.getDimensionPixelSize(R.dimen.small_margin),
      0,
      resources.getDimensionPixelSize(R.dimen.small_margin),
      0
    )
  }

  fun bindModel(
    buttonModeViewModel: ResultButtonViewModel,
    onDrop: () -> Unit,
    onClick: (ResultButtonViewModel) -> Unit
  ) {
    this.onDrop = onDrop

    // Modes are numbered from 1, the label array from 0
    val textSource = TextSource.res(
      R.array.button_action_modes,
      buttonModeViewModel.button.mode - 1,
    )
    // Resolved against this view's context, so the label follows the app's current string
    // resources.
    text = textSource.resolve(context)

    // The click callback receives the model captured by this bind call.
    setDebouncedClickListener(this) {
      onClick.invoke(buttonModeViewModel)
    }
  }
}
