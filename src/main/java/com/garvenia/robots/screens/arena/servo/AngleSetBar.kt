/*
 * Hosts an inflated servo layout where a knob slides along a track, an arm rotates and a label
 * shows the angle, all kept in step with an angle from 0 to 180 published through a
 * BehaviorSubject. The range is maxOffset, half the track width minus half the knob width. A touch
 * position maps linearly onto the angle, and setValue maps an angle string back to a position.
 * Each layout pass recomputes maxOffset and reapplies startingAngle.
 */
package com.garvenia.robots.screens.arena.servo

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.res.ids.ViewIds
import io.reactivex.disposables.Disposable
import com.daftmobile.Skribots.v2.R
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable
import kotlin.math.max
import kotlin.math.min

class AngleSetBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val animationView: View = inflateAnimation()

    private var maxOffset = 0f
    /**
     * Last knob offset written by moveToTouch or setValue; applyAngle leaves it unchanged.
     */
    var buttonTranslation = 0f

    /**
     * Starts at 90, the centre angle; a new subscriber gets the latest angle at once.
     */
    private val angleSubject: BehaviorSubject<Int> = BehaviorSubject.createDefault(90)
    val events: Observable<Int> = angleSubject

    var startingAngle = "90"

    private var timer: Disposable? = null

    init {
        addView(animationView)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearTimer()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Widths are halved in integer arithmetic before conversion. Because
        // setValue(startingAngle) follows on every layout, a later layout pass moves the knob back
        // to startingAngle.
        maxOffset =
                (findViewById<AppCompatImageView>(ViewIds.servoTrack).width / 2 - findViewById<AppCompatImageView>(
                    ViewIds.servoKnob).width / 2).toFloat()
        setValue(startingAngle)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        clearTimer()
        when (event.actionMasked) {
            // Only down and move reposition the knob, so a release leaves it where it was;
            // returning true keeps the gesture coming to this view.
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE -> moveToTouch(event)
        }
        return true
    }

    fun setButtonLabel(label: String) {
        findViewById<AppCompatTextView>(ViewIds.servoAngleLabel).text = label
    }

    private fun clearTimer() {
        timer?.dispose()
        timer = null
    }

    private fun inflateAnimation(): View =
            LayoutInflater.from(context).inflate(R.layout.servo_animation, this, false)

    private fun clampedX(event: MotionEvent): Float {
        val offset2 = (event.x - width / 2f)
        return min(maxOffset, max(-maxOffset, offset2))
    }

    private fun angleFromTranslation(translation: Float): Int {
        // Gives 0 at the left end, 90 at centre and 180 at the right; with maxOffset 100, offset
        // 50 gives 90 * 150 / 100 = 135, and toInt truncates toward zero.
        return (90 * (translation + maxOffset) / (maxOffset)).toInt()
    }

    private fun updateLabel() {
        // Reads the subject's current value, so it must run after onNext.
        setButtonLabel(angleSubject.value.toString() + "°")
    }

    val sliderValue: String get() = angleSubject.value.toString()

    fun applyAngle(angle: String, translation: Float) {
        findViewById<AppCompatImageView>(ViewIds.servoKnob).translationX = translation
        findViewById<AppCompatTextView>(ViewIds.servoAngleLabel).translationX = translation
        // The rotation is the angle minus 90, so 90 keeps the arm at its layout rotation and 0 or
        // 180 turn it 90 degrees either way.
        findViewById<AppCompatImageView>(ViewIds.servoArm).rotation = angle.toFloat() - 90
        angleSubject.onNext(angle.toInt())
        updateLabel()
    }

    fun moveToTouch(event: MotionEvent) {
        val offset = clampedX(event)
        findViewById<AppCompatImageView>(ViewIds.servoKnob).translationX = offset
        findViewById<AppCompatTextView>(ViewIds.servoAngleLabel).translationX = offset
        findViewById<AppCompatImageView>(ViewIds.servoArm).rotation = angleFromTranslation(offset) - 90f
        angleSubject.onNext(angleFromTranslation(offset))
        updateLabel()
        buttonTranslation = offset
    }

    fun setValue(angle: String) {
        // These returns skip an empty string, a lone minus and decimals, which toInt would reject.
        if (angle.isEmpty()) return
        if (angle.contentEquals("-")) return
        if (angle.contains(".")) return

        val maxOffset =
                (findViewById<AppCompatImageView>(ViewIds.servoTrack).width / 2 - findViewById<AppCompatImageView>(
                    ViewIds.servoKnob).width / 2).toFloat()
        // Inverse of angleFromTranslation: with maxOffset 100, angle 45 gives 100 * (0.5 - 1) =
        // -50.
        val offset2 = (maxOffset * (angle.toFloat() / 90 - 1))
        findViewById<AppCompatImageView>(ViewIds.servoKnob).translationX = offset2
        findViewById<AppCompatTextView>(ViewIds.servoAngleLabel).translationX = offset2
        buttonTranslation = offset2
        findViewById<AppCompatImageView>(ViewIds.servoArm).rotation = angle.toFloat() - 90
        angleSubject.onNext(angle.toInt())
        updateLabel()
    }
}
