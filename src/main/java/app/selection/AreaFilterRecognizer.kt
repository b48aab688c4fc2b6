/*
 * A pan recognizer that accepts a gesture only when its first touch lands inside one of the
 * rectangles an AreaProvider returns at that moment. On ACTION_DOWN it checks the down point
 * against those rectangles. If none holds it, the recognizer moves itself to Failed, and every
 * later event of that gesture returns false without reaching the base class until the next down.
 */
package app.selection

import android.content.Context
import android.graphics.RectF
import android.view.MotionEvent
import it.sephiroth.android.library.uigestures.UIGestureRecognizer
import it.sephiroth.android.library.uigestures.UIPanGestureRecognizer

// Fails the gesture unless it starts inside one of the provided areas.
class AreaFilterRecognizer(context: Context, private val areaProvider: AreaProvider) : UIPanGestureRecognizer(context) {

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The base recognizer gets the down first, so it has registered the touch before
                // this override may force it to Failed.
                super.onTouchEvent(ev)
                val areas = areaProvider.getAreas()
                var shouldFail = true
                areas.forEach {
                    if (it.contains(ev.x, ev.y)) {
                        shouldFail = false
                        return@forEach
                    }
                }
                if (shouldFail) {
                    setState(UIGestureRecognizer.State.Failed)
                }
                // An empty area array leaves shouldFail true, so with no areas every gesture
                // fails.
                !shouldFail
            }
            else -> when (getState()) {
                UIGestureRecognizer.State.Failed -> false
                else -> super.onTouchEvent(ev)
            }
        }
    }

    interface AreaProvider {
        fun getAreas(): Array<RectF>
    }
}
