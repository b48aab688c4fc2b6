/*
 * Drives a three-screen calibration flow and publishes the current screen and whether Next may be
 * pressed through two BehaviorSubjects. On the first two screens, next() sends a command prefixed
 * with the program layout, disables Next and waits for the first response containing "COK". That
 * response re-enables Next and shows the following screen. On the last screen next() sends nothing
 * and reports completion.
 */
package calibration

import android.annotation.SuppressLint
import android.view.View
import app.model.RobotType
import app.crash.CrashReporter
import app.robot.RobotProxy
import io.reactivex.disposables.Disposable
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import io.reactivex.subjects.BehaviorSubject

class CalibrationWizard(private val robotProxy: RobotProxy) : CalibrationWizardController {
    private val gripperSteps = listOf(
        CalibrationStep(
            R.string.calibrate_step_1_skribot,
            R.drawable.ic_robot_image_white_surface,
            R.string.Next,
            View.VISIBLE,
            false
        ),

        CalibrationStep(
            R.string.calibrate_step_2_skribot,
            R.drawable.ic_robot_image_black_surface,
            R.string.Next,
            View.VISIBLE,
            true
        ),

        CalibrationStep(
            R.string.calibrate_step_3,
            R.drawable.ic_robot_image_left_check,
            R.string.done_button,
            View.INVISIBLE,
            true
        )
    )

    private val customSteps = listOf(
        CalibrationStep(
            R.string.calibrate_step_1_custom,
            R.drawable.ic_white_surface_custom,
            R.string.Next,
            View.VISIBLE,
            false
        ),

        CalibrationStep(
            R.string.calibrate_step_2_custom,
            R.drawable.ic_black_surface_custom,
            R.string.Next,
            View.VISIBLE,
            true
        ),

        CalibrationStep(
            R.string.calibrate_step_3,
            R.drawable.ic_sensors_checked,
            R.string.done_button,
            View.INVISIBLE,
            true
        )
    )

    /**
     * The list is chosen once, when the wizard is built, from the robot type at that moment.
     */
    private val calibrationSteps = if (RobotConnectionService.robotType == RobotType.Skribot) gripperSteps else customSteps

    /**
     * Indexed by finishStep, so only screens 0 and 1 send a command; the last screen has none.
     */
    private val commands = listOf("C W\n", "C B\n")

    private var finishStep = 0

    private var responseListener: Disposable? = null

    override val currentStep: BehaviorSubject<CalibrationStep> = BehaviorSubject.createDefault(calibrationSteps[0])

    override val nextEnabled: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)

    /**
     * Returns false whenever a command is sent, because the result arrives later through
     * currentStep; with finishStep 2 of 3 screens it returns true at once.
     */
    override fun next(): Boolean {
        if (finishStep == calibrationSteps.size - 1) return true
        val command = RobotConnectionService().programLayout + commands[finishStep]
        return robotProxy.connector.send(command)
                .toSingleDefault(command)
                .doOnSubscribe { onCommandSent(it) }
                .doOnError { onCommandFailed(it) }
                .subscribe().let { false }
    }

    private fun onCommandSent(c: Disposable) {
        listenForResponse()
        nextEnabled.onNext(false)
    }

    /**
     * A failed send leaves the screen unchanged and turns Next back on.
     */
    private fun onCommandFailed(e: Throwable) {
        nextEnabled.onNext(true)
    }

    @SuppressLint("CheckResult")
    private fun listenForResponse() {
        // Disposing the earlier wait first keeps a single listener, so one "COK" advances at most
        // one screen.
        responseListener?.dispose()
        responseListener = robotProxy.connector
                .responses
                .filter { "COK" in it }
                .firstOrError()
                .subscribe({ advanceStep(it) }, CrashReporter.value::report)
    }

    /**
     * Pre-increments before indexing, e.g. finishStep 0 becomes 1 and screen 1 is published.
     */
    private fun advanceStep(unused: String) {
        nextEnabled.onNext(true)
        currentStep.onNext(calibrationSteps[++finishStep])
    }

    override fun reset() {
        // Disposing first stops a late "COK" from advancing the flow after it has been reset.
        responseListener?.dispose()
        finishStep = 0
        currentStep.onNext(calibrationSteps[0])
        nextEnabled.onNext(true)
    }
}
