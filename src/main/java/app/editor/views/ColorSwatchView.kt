/*
 * Draws a color swatch block: a frame with the constant background and an inner view that holds
 * the color. Tapping the swatch opens ChangeColorActivity for its model.
 */
package app.editor.views

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import app.blocks.viewmodel.ColorViewModel
import app.support.DialogClickListeners
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.changeColor.ChangeColorActivity

class ColorSwatchView(context: Context)
  : FrameLayout(context) {

  /**
   * This inner view carries the model's color, so the frame's own background stays constant.
   */
  private val background = View(context)

  init {
    background.setBackgroundResource(R.drawable.expression_background_color)

    applyBlockSize(
      small = false
    )

    // The frame's padding leaves a thin ring of its constant background showing around the colored
    // child.
    DialogClickListeners.setPaddingDimen(this, R.dimen.tiny_margin)
    setBackgroundResource(R.drawable.expression_background_constant)
    addView(
      background,
      LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT
      )
    )
  }

  fun bindColor(colorViewModel: ColorViewModel) {
    // Only the inner view is recolored, so each bind updates the color and leaves the frame's
    // border unchanged.
    DialogClickListeners.applyColor(background, colorViewModel.getColor())
    setDebouncedClickListener(this) {
      ChangeColorActivity.start(context, colorViewModel)
    }
  }
}
