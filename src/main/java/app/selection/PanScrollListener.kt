package app.selection

import androidx.recyclerview.widget.RecyclerView
import app.gestures.GestureRecognizer
import app.gestures.PanGestureRecognizer

class PanScrollListener(private val recyclerView: RecyclerView) : GestureRecognizer.Listener {

    override fun onRecognized(recognizer: GestureRecognizer) {
        when (recognizer) {
            is PanGestureRecognizer -> {
                when (recognizer.getName()) {
                    "one_finger_pan" -> {
                        when (recognizer.getState()) {
                            GestureRecognizer.State.Changed ->
                                scrollByPan(recognizer)
                            GestureRecognizer.State.Ended ->
                                scrollByVelocity(recognizer)
                            else -> {
                            }
                        }
                    }
                }
            }
        }
    }

    private fun scrollByPan(recognizer: PanGestureRecognizer) {
        // Negated so content follows the finger: a downward drag (positive translation) gives a
        // negative scroll.
        val deltaY = -recognizer.getTranslationY().toInt()
        return recyclerView.scrollBy(0, deltaY)
    }

    private fun scrollByVelocity(recognizer: PanGestureRecognizer) {
        // Without velocity the pan just stops with no fling. The velocity is negated for the same
        // reason as the drag.
        if (recognizer.hasVelocity()) {
            val velocityY = -recognizer.getVelocityY().toInt()
            recyclerView.fling(0, velocityY)
        }
    }

}
