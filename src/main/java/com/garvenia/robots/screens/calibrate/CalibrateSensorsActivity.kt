/*
 * Sensor calibration wizard driven by the shared CalibrationWizardController. Its currentStep
 * stream supplies each step's text, image, next-button label and cancel visibility, and its
 * nextEnabled stream turns the next button on or off. Pressing next dims the button and advances
 * the controller, and the screen finishes when next returns true. The first non-null step also
 * gets robot-type-specific content, and steps flagged animate swap their content through
 * FadeInAnimation.
 */
package com.garvenia.robots.screens.calibrate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.editor.views.setDebouncedClickListener
import app.model.RobotType
import base.BaseActivity
import calibration.CalibrationStep
import calibration.CalibrationWizardController
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.common.views.actionBar.TitleActionBar
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class CalibrateSensorsActivity : BaseActivity() {
    companion object {
        fun start(context: Context?) {
            context?.startActivity(
                Intent(context, CalibrateSensorsActivity::class.java)
            )
        }
    }

    private val calibrator = CalibrationWizardController.getInstance()
    private val disposables = CompositeDisposable()
    private var firstStepShown = false

    /**
     * Null steps are ignored. For animated steps each view fades out, gets its new text or image
     * when the fade-out ends, then fades back in; for other steps the content is set at once. In
     * both cases the next button goes back to full opacity, undoing the dimming from a click.
     */
    private fun showSensorStatus(status: CalibrationStep?) {
        if (status != null) {
            if (status.animate) {
                FadeInAnimation(findViewById(R.id.stepText)) {
                    findViewById<AppCompatTextView>(R.id.stepText)?.setText(status.textRes)
                }
                FadeInAnimation(findViewById(R.id.stepImage)) {
                    findViewById<AppCompatImageView>(R.id.stepImage)?.setImageResource(status.imageRes)
                }
            } else {
                findViewById<AppCompatTextView>(R.id.stepText)?.setText(status.textRes)
                findViewById<AppCompatImageView>(R.id.stepImage)?.setImageResource(status.imageRes)
            }

            findViewById<VectorCompatTextView>(R.id.nextButton)?.setText(status.nextButtonTextRes)
            findViewById<VectorCompatTextView>(R.id.nextButton)?.alpha = 1.0f
            findViewById<AppCompatTextView>(R.id.cancelButton)?.visibility = status.cancelButtonVisibility
        }
    }

    private fun bindButtons() {
        findViewById<VectorCompatTextView>(R.id.nextButton)?.setDebouncedClickListener {
            // Stays dimmed as feedback until the next non-null step arrives and showSensorStatus
            // restores alpha 1.0.
            findViewById<VectorCompatTextView>(R.id.nextButton)?.alpha = 0.1f
            // A true result ends the wizard and closes the screen; otherwise the following step
            // arrives through currentStep.
            if (calibrator.next()) {
                finish()
            }
        }
        findViewById<AppCompatTextView>(R.id.cancelButton)?.setDebouncedClickListener {
            finish()
        }
    }

    private fun observeState() {
        disposables.add(
            calibrator.currentStep
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onSensorStatus)
        )

        disposables.add(
            calibrator.nextEnabled
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::updateNextButton)
        )
    }

    private fun onSensorStatus(status: CalibrationStep?) {
        showSensorStatus(status)
        // firstStepShown makes the robot-specific override happen only once per activity instance,
        // on the first non-null step.
        if (status != null && !firstStepShown) {
            firstStepShown = true
            showRobotFirstStep()
        }
    }

    private fun showRobotFirstStep() {
        val robotType = RobotConnectionService.getRobotType()
        // Runs after the first step has been shown, so this robot-specific first-step image and
        // text replace the step's content. Types with no branch keep the step's own content.
        when(robotType) {
            RobotType.Skribot -> {
                findViewById<AppCompatImageView>(R.id.stepImage).setImageResource(R.drawable.ic_robot_image_white_surface)
                findViewById<AppCompatTextView>(R.id.stepText).setText(R.string.calibrate_step_1_skribot)
            }
            RobotType.SkriController -> {
                findViewById<AppCompatImageView>(R.id.stepImage).setImageResource(R.drawable.ic_white_surface_custom)
                findViewById<AppCompatTextView>(R.id.stepText).setText(R.string.calibrate_step_1_custom)
            }
            else -> {}
        }
    }

    private fun updateNextButton(enabled: Boolean) {
        findViewById<VectorCompatTextView>(R.id.nextButton)?.isEnabled = enabled
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_calibrate_sensors)

        // Reset runs before observeState, so the streams are subscribed only after the controller
        // has been reset.
        calibrator.reset()
        bindButtons()
        observeState()

        setupActionBar()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes both subscriptions, so the shared controller stops updating this
        // destroyed activity's views.
        disposables.clear()
    }

    override fun setupActionBar() {
        val actionBar = findViewById<TitleActionBar>(R.id.actionBar)
        actionBar?.setButtonVisible(true)
        actionBar?.setTitle(R.string.Sensor_calibration)
        actionBar?.setButtonClickListener { finish() }
    }

    /**
     * Fades the view from opaque to transparent over 300 ms and runs action when that ends, then
     * fades the view back in over another 300 ms, 600 ms in all. It starts itself from init, so
     * constructing it is the whole call. With a null view nothing starts, so action never runs.
     */
    private class FadeInAnimation(view: View?, private val action: () -> Unit) : AlphaAnimation(1.0f, 0.0f)
        , Animation.AnimationListener {
        private val view : View?

        override fun onAnimationRepeat(animation: Animation?) {
            // Nothing to do
        }

        override fun onAnimationEnd(animation: Animation?) {
            action()
            view?.startAnimation(
                AlphaAnimation(0.0f, 1.0f).apply { duration = 300 }
            )
        }

        override fun onAnimationStart(animation: Animation?) {
            // Nothing to do
        }

        init {
            duration = 300
            // Registered as its own listener, so onAnimationEnd performs the content swap and
            // starts the fade-in.
            setAnimationListener(this)

            this.view = view
            view?.startAnimation(this)
        }
    }
}
