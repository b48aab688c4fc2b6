/*
 * Works out how many fixed-width song items fit across the screen, then applies that column count
 * to a RecyclerView's grid layout and spacing decoration.
 */
package app.support

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.songs.SpacingItemDecoration
import com.daftmobile.Skribots.v2.R

fun RecyclerView?.configureGrid(enabled: Boolean) {
    this?.takeIf { enabled }?.let {
        val singleItemWidth = it.resources.getDimension(R.dimen.song_item_width)
        val sideMargin = it.resources.getDimension(R.dimen.song_item_side_margin)
        val screenWidth = it.resources.displayMetrics.widthPixels

        // Tries 10 columns down to 1 and uses the first count that fits with a margin beside every
        // column. For example, width 100, margin 10 and screen 400: 4 columns need 450, 3 need
        // 340, so 3 are used.
        for (columns in 10 downTo 1) {
            if (columns * singleItemWidth + (columns + 1) * sideMargin < screenWidth) {
                applyGrid(it, columns, singleItemWidth, sideMargin, screenWidth)
                break
            }
        }
    }
}

private fun applyGrid(view: RecyclerView, columns: Int, singleItemWidth: Float, sideMargin: Float, screenWidth: Int) {
    view.addItemDecoration(SpacingItemDecoration(columns, sideMargin, singleItemWidth, screenWidth))
    (view.layoutManager as? GridLayoutManager)?.also {
        it.spanCount = columns
    } ?: run {
        view.layoutManager = GridLayoutManager(view.context, columns)
    }
}

@JvmName("configureGridOf")
fun configureGrid(view: RecyclerView?, enabled: Boolean) = view.configureGrid(enabled)
