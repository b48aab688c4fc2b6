/*
 * Spreads grid items evenly across the screen width and splits the given vertical margin unevenly
 * between the top and bottom of each item.
 */
package app.songs

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(
    cols: Int,
    margin: Float,
    itemWidth: Float,
    screenWidth: Int,
) : RecyclerView.ItemDecoration() {

    private val verticalMargin = margin.toInt()
    /**
     * Divides the width left over after all columns into cols + 1 gaps; for example, 3 columns of
     * 100 on a 500 screen gives (500 - 300) / 4 = 50.
     */
    private val horizontalSpacing = ((screenWidth - (cols * itemWidth)) / (cols + 1)).toInt()

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // Each side gets half a gap, and with margin 8 the top gets 6 and the bottom 2, so two
        // stacked rows are 8 apart.
        outRect.set(
            horizontalSpacing / 2, verticalMargin * 3 / 4,
            horizontalSpacing / 2, verticalMargin * 1 / 4
        )
    }
}
