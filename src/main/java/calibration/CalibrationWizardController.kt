/*
 * Contract for a step-by-step calibration flow that exposes the current step and the Next-button
 * state; the companion's default is a CalibrationWizard built from RobotProxy.value.
 */
package calibration

import app.robot.RobotProxy
import app.support.OverridableLazy
import io.reactivex.subjects.BehaviorSubject

interface CalibrationWizardController {
    val currentStep: BehaviorSubject<CalibrationStep>
    val nextEnabled: BehaviorSubject<Boolean>

    // Returns true if the calibration is finished
    fun next(): Boolean
    fun reset()

    companion object : OverridableLazy<CalibrationWizardController>({ CalibrationWizard(RobotProxy.value) })
}
