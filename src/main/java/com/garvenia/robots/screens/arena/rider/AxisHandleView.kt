/*
 * Draws a vertical rounded track with two pairs of chevrons and hosts an inflated button that
 * follows a vertical drag, publishing the handle position through a BehaviorSubject. onLayout
 * sizes the track and computes maxOffset, which clampedY and normalize both use, so touch values
 * only make sense after a layout pass. A press animates the button to the touch and a drag moves
 * it directly. A release or cancel animates it back to centre and emits the centred value twice,
 * first with a false flag and then with a true one.
 */
package com.garvenia.robots.screens.arena.rider

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.support.DialogClickListeners
import io.reactivex.disposables.Disposable
import com.daftmobile.Skribots.v2.R
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable
import kotlin.math.max
import kotlin.math.min

class AxisHandleView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * visibleRect receives the local visible area on a changed layout and is copied into
     * trackRect, the bounds that both round-rect passes draw.
     */
    private val visibleRect = Rect()
    private val trackRect = RectF()
    private val fillPaint: Paint = createFillPaint()
    private val outlinePaint: Paint = createOutlinePaint()
    private val chevronPaint: Paint = createChevronPaint()

    private val handleView: View = inflateButton()

    /**
     * Holds the subscription made by scheduleReset; every touch event and detaching dispose it.
     */
    private var resetTimer: Disposable? = null

    // Maximum pixel offset the handle can travel from centre in either direction.
    // Recalculated in onLayout based on the track + button heights.
    private var maxOffset = 0f

    // Emits Pair<position, reset> — position is normalised 1.0 (top) … 0.0 (bottom);
    // the flag is true only for the centred value emitted after the handle is released.
    private val eventSubject: BehaviorSubject<Pair<Float, Boolean>> =
        BehaviorSubject.createDefault(Pair(0.5f, false))
    /**
     * Being a BehaviorSubject, a new subscriber gets the latest pair at once.
     */
    val events: Observable<Pair<Float, Boolean>> = eventSubject

    init {
        DialogClickListeners.applyMargin(this, R.dimen.tiny_margin)
        clipToPadding = false
        addView(handleView)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // A corner radius of half the width rounds the track ends. Track and chevrons are drawn
        // before super, so the handle button is drawn above them.
        canvas.drawRoundRect(trackRect, width / 2f, width / 2f, fillPaint)
        canvas.drawRoundRect(trackRect, width / 2f, width / 2f, outlinePaint)
        drawChevrons(canvas, chevronPaint)
        super.dispatchDraw(canvas)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearTimer()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            getLocalVisibleRect(visibleRect)
            trackRect.set(visibleRect)
        }
        // Runs on every layout, even when trackRect was not refreshed; handleView.height / 2 is
        // integer division. Worked: a 400 px track, an 80 px handle and padding 10 give 200 - 40 -
        // 10 = 150 px of travel each way.
        maxOffset = trackRect.height() / 2f - handleView.height / 2 - paddingTop
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        clearTimer()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val offset = clampedY(event)
                // Down animates over 120 ms, so a tap far from centre slides the button there,
                // while move sets translationY directly to follow the finger.
                animateButtonTo(offset)
                eventSubject.onNext(Pair(normalize(offset), false))
            }
            MotionEvent.ACTION_MOVE -> {
                val offset = clampedY(event)
                handleView.translationY = offset
                eventSubject.onNext(Pair(normalize(offset), false))
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                animateButtonTo(0f)
                eventSubject.onNext(Pair(0.5f, false))
                // Observable.just emits as soon as it is subscribed, so the (0.5, true) pair
                // follows the (0.5, false) pair within this same call.
                scheduleReset()
            }
        }
        // Consuming every action keeps the rest of the gesture coming to this view after
        // ACTION_DOWN.
        return true
    }

    fun setButtonLabel(label: String) {
        handleView.findViewById<TextView>(R.id.button_label)?.text = label
    }

    fun setButtonLabelTextSize(size: Float) {
        handleView.findViewById<TextView>(R.id.button_label)?.textSize = size
    }

    // ── Private helpers ───────────────────────────────────────────────────────

    private fun clampedY(event: MotionEvent): Float {
        // Offset from the vertical centre, clamped to ±maxOffset: with height 400 and maxOffset
        // 150, y = 20 gives -180, clamped to -150.
        val raw = event.y - height / 2f
        return min(maxOffset, max(-maxOffset, raw))
    }

    /**
     * Maps -maxOffset to 1, 0 to 0.5 and +maxOffset to 0; with maxOffset 150, offset -75 gives 225
     * / 300 = 0.75.
     */
    private fun normalize(buttonOffset: Float): Float =
        (maxOffset - buttonOffset) / (maxOffset * 2)

    private fun animateButtonTo(targetY: Float) {
        ViewCompat.animate(handleView)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setDuration(120)
            .translationY(targetY)
    }

    private fun scheduleReset() {
        resetTimer = Observable.just(0.5f)
            .subscribe { centerHandle(it) }
    }

    private fun centerHandle(@Suppress("UNUSED_PARAMETER") ignored: Float) {
        eventSubject.onNext(Pair(0.5f, true))
    }

    private fun clearTimer() {
        resetTimer?.dispose()
        resetTimer = null
    }

    private fun inflateButton(): View =
        LayoutInflater.from(context).inflate(R.layout.remote_handle_button, this, false)
            .also { ViewCompat.setElevation(it, it.resources.getDimension(R.dimen.remote_handle_button_elevation)) }

    private fun drawChevrons(canvas: Canvas, paint: Paint) {
        // The centre comes from the canvas size; chevrons sit 0.8 and 0.9 handle heights from it,
        // so with an 80 px handle they are 64 and 72 px above and below.
        val centerX = canvas.width / 2f
        val centerY = canvas.height / 2f

        // Upper chevrons  ^
        canvas.drawPath(
            buildChevron(PointF(centerX, centerY - handleView.height * 0.8f)),
            paint
        )
        canvas.drawPath(
            buildChevron(PointF(centerX, centerY - handleView.height * 0.9f)),
            paint
        )

        // Lower chevrons  v
        canvas.drawPath(
            buildChevron(PointF(centerX, centerY + handleView.height * 0.8f), -1f),
            paint
        )
        canvas.drawPath(
            buildChevron(PointF(centerX, centerY + handleView.height * 0.9f), -1f),
            paint
        )
    }

    private fun buildChevron(startingPoint: PointF, scaleFactor: Float = 1f): Path {
        val path = Path()
        path.moveTo(startingPoint.x, startingPoint.y)
        // Both strokes start at the apex and go 8 px down-left and down-right for scaleFactor 1,
        // drawing ^; scaleFactor -1 turns them upward into v.
        val offset = 8f * scaleFactor
        path.rLineTo(-8f * scaleFactor, offset)
        path.moveTo(startingPoint.x, startingPoint.y)
        path.rLineTo(offset, offset)
        return path
    }

    private fun createFillPaint() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.white15p)
    }

    private fun createOutlinePaint() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // Two density-independent pixels, with a density of 1 assumed if resources is null.
        strokeWidth = 2f * (resources?.displayMetrics?.density ?: 1f)
        color = ContextCompat.getColor(context, R.color.white30p)
    }

    private fun createChevronPaint() = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.getDimension(R.dimen.remove_handle_axis_chevron_width)
        strokeCap = Paint.Cap.SQUARE
        color = ContextCompat.getColor(context, R.color.white70p)
    }
}
