/*
 * Passes a two-tap gesture on to the item under the taps. When the view found there is a
 * CodeBlockView, its onDoubleTap runs; any other view, or no view at all, makes the taps do
 * nothing.
 */
package app.selection

import android.graphics.PointF
import app.editor.views.CodeBlockView
import it.sephiroth.android.library.uigestures.UIGestureRecognizer
import it.sephiroth.android.library.uigestures.UITapGestureRecognizer

class TwoTapListener(private val recyclerHelper: RecyclerSelectionHelper) : UIGestureRecognizer.OnActionListener {

    /**
     * Only a UITapGestureRecognizer named "two_taps" acts. All other recognizers and names are
     * ignored.
     */
    override fun onGestureRecognized(recognizer: UIGestureRecognizer) {
        when (recognizer) {
            is UITapGestureRecognizer -> {
                when (recognizer.getTag()) {
                    "two_taps" -> selectAtPoint(PointF(recognizer.getCurrentLocationX(), recognizer.getCurrentLocationY()))
                }
            }
        }
    }

    private fun selectAtPoint(point: PointF) {
        // The lookup returns the whole item view, not the inner child that was hit, so the
        // CodeBlockView check applies to the item itself.
        val view = recyclerHelper.findItemViewAt(point.x, point.y)
        (view as? CodeBlockView)?.onDoubleTap()
    }

}
