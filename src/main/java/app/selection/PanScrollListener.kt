/*
 * Scrolls the RecyclerView vertically with a one-finger pan. Each Changed state scrolls by the
 * pan's y translation, and Ended hands the release velocity to a fling. Both values are negated,
 * so dragging the finger down scrolls toward earlier items.
 */
package app.selection

import androidx.recyclerview.widget.RecyclerView
import it.sephiroth.android.library.uigestures.UIGestureRecognizer
import it.sephiroth.android.library.uigestures.UIPanGestureRecognizer

class PanScrollListener(private val recyclerView: RecyclerView) : UIGestureRecognizer.OnActionListener {

    override fun onGestureRecognized(recognizer: UIGestureRecognizer) {
        when (recognizer) {
            is UIPanGestureRecognizer -> {
                when (recognizer.getTag()) {
                    "one_finger_pan" -> {
                        when (recognizer.getState()) {
                            UIGestureRecognizer.State.Changed ->
                                scrollByPan(recognizer)
                            UIGestureRecognizer.State.Ended ->
                                scrollByVelocity(recognizer)
                            else -> {
                            }
                        }
                    }
                }
            }
        }
    }

    private fun scrollByPan(recognizer: UIPanGestureRecognizer) {
        val deltaY = -recognizer.getTranslationY().toInt()
        return recyclerView.scrollBy(0, deltaY)
    }

    private fun scrollByVelocity(recognizer: UIPanGestureRecognizer) {
        // With no measured velocity there is no fling, and the list stays where the last scrollBy
        // left it.
        if (recognizer.hasVelocity()) {
            val velocityY = -recognizer.getVelocityY().toInt()
            recyclerView.fling(0, velocityY)
        }
    }

}
