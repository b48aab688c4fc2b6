package app.gripper

import app.robot.RobotProxy
import app.support.OverridableLazy
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

/**
 * Contract between the arena screen and the gripper logic. Label and icon streams carry resource
 * ids.
 */
interface RiderArenaState {

    /** Subscription that the caller disposes when the screen stops. */
    fun observeAxes(): Disposable

    /** Handles the combined state of both axis handles. */
    fun applyAxes(data: JoystickData)

    /** Triggered by the position button. */
    fun pressRight(actionListener: (Boolean) -> Unit): Single<String>

    /** Triggered by the grab button. */
    fun pressLeft(actionListener: (Boolean) -> Unit): Single<String>

    /** Label for the primary gripper button. */
    fun leftLabel(): Observable<Int>

    /** Icon for the primary gripper button. */
    fun leftIcon(): Observable<Int>

    /** Active state for the secondary gripper button. */
    fun leftActivated(): Observable<Boolean>

    /** Label for the secondary gripper button. */
    fun rightLabel(): Observable<Int>

    /** Active state for the primary gripper button. */
    fun rightActivated(): Observable<Boolean>

    /** Icon for the secondary gripper button. */
    fun rightIcon(): Observable<Int>

    /** Invoked when the screen becomes visible. */
    fun start()

    /** While `true`, button clicks are ignored. */
    fun isBusy(): Boolean

    /**
     * Lazily provides the implementation used by the screen.
     */
    object Factory : OverridableLazy<RiderArenaState>({ GripperController(RobotProxy.instance.value) })

    /**
     * Alias of Factory. By default it wraps the value of RobotProxy.instance in a
     * GripperController, built on first access.
     */
    companion object {
        val factory: Factory = Factory
    }
}
