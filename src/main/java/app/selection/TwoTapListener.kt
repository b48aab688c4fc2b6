package app.selection

import android.graphics.PointF
import app.editor.views.CodeBlockView
import app.gestures.GestureRecognizer
import app.gestures.TapGestureRecognizer

class TwoTapListener(private val recyclerHelper: RecyclerSelectionHelper) : GestureRecognizer.Listener {

    /**
     * Only a TapGestureRecognizer named "two_taps" acts. All other recognizers and names are
     * ignored.
     */
    override fun onRecognized(recognizer: GestureRecognizer) {
        when (recognizer) {
            is TapGestureRecognizer -> {
                when (recognizer.getName()) {
                    "two_taps" -> selectAtPoint(PointF(recognizer.getX(), recognizer.getY()))
                }
            }
        }
    }

    /**
     * A point over no item, or over a view that is not a CodeBlockView, does nothing.
     */
    private fun selectAtPoint(point: PointF) {
        val view = recyclerHelper.findItemViewAt(point.x, point.y)
        (view as? CodeBlockView)?.onDoubleTap()
    }

}
