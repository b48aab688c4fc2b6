/*
 * Engine calibration screen that feeds user input into the shared ServoCalibration instance. The
 * two checkboxes set its gripperClosed and gripping flags, the seek bar sets its angle, and the
 * move and confirm buttons tell it to send. A progress overlay follows the calibrator's running
 * stream on the main thread. onCreate binds everything before calling reset, and every
 * subscription goes into one CompositeDisposable that onDestroy clears.
 */
package com.garvenia.robots.screens.calibrate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatCheckBox
import app.editor.views.setDebouncedClickListener
import base.BaseActivity
import calibration.ServoCalibration
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.common.views.actionBar.TitleActionBar
import app.support.hide as hideView
import app.support.show as showView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class CalibrateEnginesActivity : BaseActivity() {
    companion object {
        fun start(context: Context?) {
            context?.startActivity(
                Intent(context, CalibrateEnginesActivity::class.java)
            )
        }
    }

    /**
     * Obtained through getInstance, so these settings are kept in a shared object rather than in
     * the activity itself.
     */
    private val calibrator = ServoCalibration.getInstance()
    private val disposables = CompositeDisposable()

    private fun bindButtons() {
        findViewById<VectorCompatTextView>(R.id.moveButton)?.setDebouncedClickListener {
            calibrator.sendMove()
        }
        findViewById<VectorCompatTextView>(R.id.confirmButton)?.setDebouncedClickListener {
            // finish runs only after sendMoveAndWait returns, so the screen closes once the final
            // move has been requested.
            calibrator.sendMoveAndWait()
            finish()
        }
    }

    private fun observeProgress() {
        disposables.add(
            calibrator.running
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::updateProgressOverlay)
        )
    }

    private fun updateProgressOverlay(show: Boolean) {
        if (show) {
            findViewById<FrameLayout>(R.id.progressOverlay).showView()
        } else {
            findViewById<FrameLayout>(R.id.progressOverlay).hideView()
        }
    }

    private fun bindControls() {
        val engine1Switch = findViewById<AppCompatCheckBox>(R.id.firstEngineCheckBox)
        engine1Switch?.setOnCheckedChangeListener(::onFirstEngineToggled)

        val engine2Switch = findViewById<AppCompatCheckBox>(R.id.secondEngineCheckBox)
        engine2Switch?.setOnCheckedChangeListener(::onSecondEngineToggled)

        val seekBar = findViewById<CalibrateSeekBar>(R.id.calibrateSeekBar)
        // events is a BehaviorSubject, so subscribing delivers its current value at once (0 after
        // construction), which sets calibrator.angle before reset runs.
        disposables.add(seekBar.events.subscribe(::onSeekBarChanged))
    }

    private fun onFirstEngineToggled(
        @Suppress("UNUSED_PARAMETER") buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        calibrator.gripperClosed = isChecked
    }

    private fun onSecondEngineToggled(
        @Suppress("UNUSED_PARAMETER") buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        calibrator.gripping = isChecked
    }

    private fun onSeekBarChanged(angle: Int) {
        calibrator.angle = angle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_calibrate_engines)

        bindButtons()
        observeProgress()
        bindControls()
        setupActionBar()

        // Called last, after the listeners and the seek bar's initial angle are already in place.
        calibrator.reset()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the subscriptions stops the shared calibrator's stream from calling back into
        // this destroyed activity.
        disposables.clear()
    }

    override fun setupActionBar() {
        val actionBar = findViewById<TitleActionBar>(R.id.actionBar)
        actionBar?.setButtonVisible(true)
        actionBar?.setTitle(R.string.Engine_calibration)
        actionBar?.setButtonClickListener { finish() }
    }
}
