/*
 * Shows an image result as a hexagonal tile with a stroked background and a small inset.
 * bindResult sets the model's image and sends clicks to the caller's callback.
 */
package app.editor.views

import android.content.Context
import app.blocks.viewmodel.ImageViewModel
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.HexImageView

class ImageTileView(context: Context)
  : HexImageView(context) {

  private var onDrop: () -> Unit = {}

  init {
    applyBlockSize(
      small = false
    )

    setBackgroundResource(R.drawable.image_tile_background_with_stroke)

    // Converts 5 dp to pixels; for example, a density of 2.0 gives 10 px of padding on each side.
    val padding = (5 * resources.displayMetrics.density).toInt()
    setPadding(padding, padding, padding, padding)
  }

  fun bindResult(
    resultViewModel: ImageViewModel,
    onDrop: () -> Unit,
    onClick: (ImageViewModel) -> Unit
  ) {
    this.onDrop = onDrop
    this.setImage(resultViewModel.image, false)
    setDebouncedClickListener(this) {
      onClick.invoke(resultViewModel)
    }
  }
}
