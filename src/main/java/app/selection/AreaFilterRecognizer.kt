package app.selection

import android.content.Context
import android.graphics.RectF
import android.view.MotionEvent
import app.gestures.GestureRecognizer
import app.gestures.PanGestureRecognizer

// Fails the gesture unless it starts inside one of the provided areas.
class AreaFilterRecognizer(context: Context, private val areaProvider: AreaProvider) : PanGestureRecognizer(context) {

    /**
     * ACTION_DOWN runs the base filter first but ignores its result. The gesture passes only if
     * the down point lies in one of the areas. With no areas it always fails.
     */
    override fun filterTouch(ev: MotionEvent): Boolean {
        return when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                super.filterTouch(ev)
                val areas = areaProvider.getAreas()
                var shouldFail = true
                areas.forEach {
                    if (it.contains(ev.x, ev.y)) {
                        shouldFail = false
                        return@forEach
                    }
                }
                if (shouldFail) {
                    setState(GestureRecognizer.State.Failed)
                }
                !shouldFail
            }
            else -> when (getState()) {
                GestureRecognizer.State.Failed -> false
                else -> super.filterTouch(ev)
            }
        }
    }

    interface AreaProvider {
        fun getAreas(): Array<RectF>
    }
}
