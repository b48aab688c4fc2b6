/*
 * Turns a MotionEvent stream into higher-level callbacks on a Listener: down, press, long press,
 * single, double or multi tap, multi-press, move, release and cancel. onTouchEvent is the public
 * entry point, and for each handled action it posts or removes delayed runnables on a main-looper
 * Handler. Those runnables later call the dispatch methods that notify the listener. The runnables
 * and onTouchEvent share unsynchronized state: clickCount, downTime, the last position, the moved
 * flag and four pending-runnable slots. A tap is reported only after its window passes with no new
 * down, so quick repeated taps merge into one double or multi-tap call.
 */
package gesture

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import kotlin.math.abs

open class TapGestureDetector(
    private val listener: Listener
) {
    companion object {
        private const val DEFAULT_PRESS_DELAY_MS = 100 // minimum press duration to trigger "press" event

        private const val DEFAULT_DOUBLE_TAP_MS = 500 // base for the long-press and tap timeouts
        private const val DEFAULT_LONG_PRESS_MS = 300
        private const val DEFAULT_TOUCH_SLOP_MS = 8 // minimum movement to trigger move event
    }

    /**
     * Only onSingleTap has a default no-op body; implementers must supply every other callback, or
     * extend SimpleListener, which stubs them all as empty.
     */
    interface Listener {

        fun onMultiPress(motionEvent: MotionEvent)

        fun onPress(motionEvent: MotionEvent)

        fun onCancel(motionEvent: MotionEvent)

        fun onMove(motionEvent: MotionEvent)

        fun onSingleTap(motionEvent: MotionEvent) {
            // no-op
        }

        /**
         * clicks is the total number of taps, three or more, because dispatchTap adds one to its
         * zero-based counter.
         */
        fun onMultiTap(
            motionEvent: MotionEvent,
            clicks: Int
        )

        fun onRelease(motionEvent: MotionEvent)

        fun onDoubleTap(motionEvent: MotionEvent)

        fun onDown(motionEvent: MotionEvent)

        fun onLongPress(motionEvent: MotionEvent)
    }

    open class SimpleListener : Listener {
        override fun onMultiPress(motionEvent: MotionEvent) {}
        override fun onPress(motionEvent: MotionEvent) {}
        override fun onCancel(motionEvent: MotionEvent) {}
        override fun onMove(motionEvent: MotionEvent) {}
        override fun onMultiTap(
            motionEvent: MotionEvent,
            clicks: Int
        ) {
        }

        override fun onRelease(motionEvent: MotionEvent) {}
        override fun onDoubleTap(motionEvent: MotionEvent) {}
        override fun onDown(motionEvent: MotionEvent) {}
        override fun onLongPress(motionEvent: MotionEvent) {}
    }


    private val handler = Handler(Looper.getMainLooper())
    private var pressDelayMs = DEFAULT_PRESS_DELAY_MS
    /**
     * 225 ms from 500 * 0.45f; also used as the multi-press delay after a second pointer goes
     * down.
     */
    private var longPressTimeoutMs: Long = (DEFAULT_DOUBLE_TAP_MS * 0.45f).toLong()
    /**
     * 175 ms from 500 * 0.35f: an up this soon after its down counts as a tap, and the tap
     * callback fires this long after the down.
     */
    private var tapTimeoutMs = (DEFAULT_DOUBLE_TAP_MS * 0.35f).toLong()

    /**
     * Zero-based count of extra downs that arrived while a tap was pending: 0 ends as a single
     * tap, 1 as a double tap.
     */
    private var clickCount = 0
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Holds the time of the latest down, or of the latest quick-tap up, so elapsed on an up
     * measures the press duration.
     */
    private var downTime: Long = 0
    /**
     * Pixels per axis, compared with the previous event's position rather than the down point.
     */
    private var touchSlop = DEFAULT_TOUCH_SLOP_MS

    /**
     * Set by the first move past the slop; afterwards every move is reported and the next up
     * becomes a release, until the next down clears it.
     */
    private var moved = false
    private var pendingLongPressRunnable: Runnable? = null
    private var pendingTapRunnable: Runnable? = null
    private var pendingPressRunnable: Runnable? = null
    private var pendingMultiPressRunnable: Runnable? = null
    /**
     * Captures clickCount at up time, so a later change to the field does not alter which tap
     * callback fires.
     */
    private inner class TapRunnable(
        private val event: MotionEvent,
        private val clicks: Int
    ) : Runnable {
        override fun run() {
            dispatchTap(event, clicks)
        }
    }

    private inner class MultiPressRunnable(
        private val event: MotionEvent,
    ) : Runnable {
        override fun run() {
            dispatchMultiPress(event)
        }
    }

    private inner class LongPressRunnable(
        private val event: MotionEvent
    ) : Runnable {
        override fun run() {
            dispatchLongPress(event)
        }
    }

    /**
     * Returns false only for an up that qualifies as a tap; every other event, including unhandled
     * actions, returns true.
     */
    fun onTouchEvent(t: MotionEvent): Boolean {
        val diffX = t.x - lastX
        val diffY = t.y - lastY
        var consumed = true
        val elapsed = t.eventTime - downTime
        when (t.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dispatchDown(t)
                moved = false
                // A pending tap means this down came inside the previous tap's window, so it
                // extends the sequence and the earlier tap never fires.
                if (pendingTapRunnable != null) {
                    clickCount++
                    Log.v(
                        "clicks",
                        "" + clickCount
                    )
                    handler.removeCallbacks(pendingTapRunnable!!)
                    pendingTapRunnable = null
                }
                if (pendingPressRunnable != null) {
                    handler.removeCallbacks(pendingPressRunnable!!)
                }
                // Copies are taken because the delayed runnables read the event after this call
                // returns, when the framework may have reused the original.
                val pressEvent = MotionEvent.obtain(t)
                pendingPressRunnable = Runnable {
                    dispatchPress(pressEvent)
                }
                // Press fires after 100 ms and long press after 225 ms unless a move past the
                // slop, a cancel or a second pointer removes them first; an up removes only the
                // long press.
                handler.postDelayed(pendingPressRunnable!!, pressDelayMs.toLong())
                pendingLongPressRunnable =
                    LongPressRunnable(MotionEvent.obtain(t))
                handler.postDelayed(
                    pendingLongPressRunnable!!,
                    longPressTimeoutMs
                )
                downTime += elapsed
            }

            // Below the slop and with no earlier move, nothing is dispatched and only the last
            // position is updated.
            MotionEvent.ACTION_MOVE -> if (abs(diffX) > touchSlop || abs(diffY) > touchSlop || moved) {
                val pointerCount = t.pointerCount
                if (pendingTapRunnable != null) {
                    handler.removeCallbacks(pendingTapRunnable!!)
                }
                pendingTapRunnable = null
                if (pendingPressRunnable != null) {
                    handler.removeCallbacks(pendingPressRunnable!!)
                }
                pendingPressRunnable = null
                if (pendingLongPressRunnable != null) {
                    handler.removeCallbacks(pendingLongPressRunnable!!)
                }
                pendingLongPressRunnable = null
                if (pendingMultiPressRunnable != null) {
                    handler.removeCallbacks(pendingMultiPressRunnable!!)
                }
                pendingMultiPressRunnable = null
                moved = true
                dispatchMove(t)
            }

            MotionEvent.ACTION_UP -> {
                // Example: down at 1000 ms and up at 1120 gives elapsed 120, within 175, so a tap;
                // up at 1200 gives 200 and a release.
                val wasDown = (elapsed <= tapTimeoutMs)
                if (!wasDown || moved) {
                    // held too long or moved: not a tap
                    pendingLongPressRunnable?.let { handler.removeCallbacks(it) }
                    pendingLongPressRunnable = null
                    dispatchRelease(t)
                    return true
                }
                if (pendingLongPressRunnable != null) {
                    handler.removeCallbacks(
                        pendingLongPressRunnable!!
                    )
                }
                pendingLongPressRunnable = null
                pendingTapRunnable =
                    TapRunnable(
                        MotionEvent.obtain(t),
                        clickCount
                    )
                // Makes the tap fire 175 ms after the down: with elapsed 120 it waits 55 ms, and a
                // new down in that gap turns it into a double tap.
                handler.postDelayed(
                    pendingTapRunnable!!,
                    tapTimeoutMs - elapsed
                )
                downTime += elapsed
                consumed = false
            }

            // Clears every pending callback so nothing fires after the gesture is aborted;
            // dispatchCancel then resets clickCount.
            MotionEvent.ACTION_CANCEL -> {

                if (pendingPressRunnable != null) {
                    handler.removeCallbacks(pendingPressRunnable!!)
                }
                pendingPressRunnable = null

                if (pendingTapRunnable != null) {
                    handler.removeCallbacks(pendingTapRunnable!!)
                }

                pendingTapRunnable = null
                if (pendingLongPressRunnable != null) {
                    handler.removeCallbacks(
                        pendingLongPressRunnable!!
                    )
                }
                pendingLongPressRunnable = null
                pendingMultiPressRunnable?.let { handler.removeCallbacks(it) }
                pendingMultiPressRunnable = null
                dispatchCancel(t)
            }

            // A second finger drops the single-finger callbacks and schedules a multi-press after
            // 225 ms; only a move past the slop, a cancel or another pointer down removes it.
            MotionEvent.ACTION_POINTER_DOWN -> {

                log(
                    "Down! ${t.pointerCount}"
                )
                if (pendingTapRunnable != null) {
                    handler.removeCallbacks(pendingTapRunnable!!)
                }
                pendingTapRunnable = null
                if (pendingPressRunnable != null) {
                    handler.removeCallbacks(pendingPressRunnable!!)
                }
                pendingPressRunnable = null
                if (pendingLongPressRunnable != null) {
                    handler.removeCallbacks(
                        pendingLongPressRunnable!!
                    )
                }
                pendingLongPressRunnable = null
                if (pendingMultiPressRunnable != null) {
                    handler.removeCallbacks(pendingMultiPressRunnable!!)
                }
                pendingMultiPressRunnable =
                    MultiPressRunnable(
                        MotionEvent.obtain(t),
                    )
                handler.postDelayed(
                    pendingMultiPressRunnable!!,
                    longPressTimeoutMs
                )
            }

            else -> {

            }
        }
        // Not reached on the release path of an up, which returns early.
        lastX = t.x
        lastY = t.y

        return consumed
    }

    private fun log(msg: String) {
        Log.v(
            TapGestureDetector::class.java.simpleName,
            msg
        )
    }

    /**
     * Cancel, move, release and long press each reset clickCount, so the next tap starts again as
     * a single tap.
     */
    private fun dispatchCancel(t: MotionEvent) {
        log("cancel")
        clickCount = 0
        listener.onCancel(t)
    }

    private fun dispatchDown(t: MotionEvent) {
        log("down")

        listener.onDown(t)
    }

    private fun dispatchMove(t: MotionEvent) {
        log("move")
        clickCount = 0
        listener.onMove(t)
    }

    /**
     * Dispatches a multi-press event to the listener when multiple pointers are detected.
     *
     * @param event The MotionEvent associated with the multi-press action.
     */
    private fun dispatchMultiPress(event: MotionEvent) {
        log("multi press ${event.pointerCount}")

        pendingMultiPressRunnable = null
        listener.onMultiPress(event)
    }


    private fun dispatchRelease(t: MotionEvent) {
        log("release")

        clickCount = 0
        listener.onRelease(t)
    }

    // Dispatch single, double or multi tap event
    protected fun dispatchTap(
        event: MotionEvent,
        clicks: Int
    ) {
        log("tap")

        // Cleared first so the next down finds no pending tap and starts a fresh sequence instead
        // of counting on.
        pendingTapRunnable = null
        // Example: clicks 2 means two extra downs, so onMultiTap receives 3.
        when (clicks) {
            0 -> listener.onSingleTap(event)
            1 -> listener.onDoubleTap(event)
            else -> listener.onMultiTap(
                event,
                clicks + 1
            )
        }
        clickCount = 0
    }

    /**
     * Dispatches a press event to the listener.
     *
     * @param event The MotionEvent associated with the press event.
     */
    protected fun dispatchPress(event: MotionEvent) {
        log("press")

        pendingPressRunnable = null
        listener.onPress(event)
    }

    /**
     * Dispatches a long press event to the listener.
     *
     * @param event The MotionEvent associated with the long press event.
     */
    protected fun dispatchLongPress(event: MotionEvent) {
        log("long press")

        clickCount = 0
        pendingLongPressRunnable = null
        listener.onLongPress(event)
    }
}
