/*
 * Turns joystick readings and two buttons into text commands for a gripper robot, each prefixed
 * with the connection service's program layout and written through the robot proxy's connector.
 * Joystick values enter joystickSubject, and onJoystickChanged starts a send only while the shared
 * sending flag is clear. After the robot answers OK or DONE, the newest unsent value follows, so
 * joystick sends go one at a time and intermediate readings are skipped. Button presses send G
 * commands and, once acknowledged, flip the grip or direction subject that feeds the icon and
 * label streams.
 */
package app.gripper

import android.annotation.SuppressLint
import android.os.Handler
import app.program.RobotController
import app.crash.CrashReporter
import app.robot.RobotProxy
import app.support.RobotUnavailableEvent
import app.support.ioToMainCompletable
import app.support.ioToMainSingle
import io.reactivex.disposables.Disposable
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Completable
import io.reactivex.Single
import org.greenrobot.eventbus.EventBus

class GripperController(private val robotProxy: RobotProxy) : RiderArenaState {
    /**
     * The last joystick value the robot acknowledged, compared with the newest value to decide
     * whether another send is needed.
     */
    private var lastSent: JoystickData? = null
    /**
     * Set from the start of a joystick send until it fails, is rejected, or nothing newer remains;
     * new readings are ignored while it is set.
     */
    private var sending = false
    /**
     * Only one acknowledgement listener is kept; starting another disposes the previous one, whose
     * callback then never runs.
     */
    private var commandSubscription: Disposable? = null
    private val joystickSubject = BehaviorSubject.create<JoystickData>()
    /**
     * Holds the action the next right press performs, so the subject has a value before any press.
     */
    private val directionSubject: BehaviorSubject<HandAction> =
        BehaviorSubject.createDefault(HandAction.PICK_UP)
    private val gripperSubject: BehaviorSubject<GripAction> =
        BehaviorSubject.createDefault(GripAction.GRAB)
    private val robotState by lazy { RobotController.value }

    override fun start() {
        sending = false
    }

    override fun isBusy() = sending


    /**
     * Equal axis values are skipped unless the new reading has force set: (0.5, 0.5, false) after
     * (0.5, 0.5, false) is dropped, but (0.5, 0.5, true) passes.
     */
    override fun observeAxes(): Disposable = joystickSubject
        .distinctUntilChanged(::isDuplicateUnforced)
        .subscribe(::onJoystickChanged)

    override fun applyAxes(newData: JoystickData) {
        joystickSubject.onNext(newData)
    }


    override fun leftIcon() = gripperSubject.map(::getGripperIcon)

    override fun rightIcon() = directionSubject.map(::getDirectionIcon)

    override fun rightActivated() = leftIcon().map(::isButtonActive)

    override fun leftActivated() = rightIcon().map(::isButtonActive)

    override fun leftLabel() = gripperSubject.map(::getGripperLabel)

    override fun rightLabel() = directionSubject.map(::getDirectionLabel)

    /**
     * GRAB sends G 1 and switches to RELEASE only after acknowledgement. The ack listener is
     * attached when the Single is subscribed, so it is already waiting for the reply. The else
     * branch covers a null subject value.
     */
    override fun pressLeft(callback: (Boolean) -> Unit): Single<String> =
        when (gripperSubject.value) {
            GripAction.GRAB ->
                sendRawCommand("G\n1\n").ioToMainSingle().doOnSubscribe { onReleaseRequest(callback, it) }
            GripAction.RELEASE ->
                sendRawCommand("G\n2\n").ioToMainSingle().doOnSubscribe { onGrabRequest(callback, it) }
            else ->
                Single.error(Throwable("${gripperSubject.value} can't be null"))
        }

    /**
     * PICK_UP sends G 3 and flips to PUT_DOWN after acknowledgement; PUT_DOWN sends G 4 and flips
     * back.
     */
    override fun pressRight(callback: (Boolean) -> Unit): Single<String> =
        when (directionSubject.value) {
            HandAction.PICK_UP ->
                sendRawCommand("G\n3\n").ioToMainSingle().doOnSubscribe { onPutDownRequest(callback, it) }
            HandAction.PUT_DOWN ->
                sendRawCommand("G\n4\n").ioToMainSingle().doOnSubscribe { onPickUpRequest(callback, it) }
            else ->
                Single.error(Throwable("${directionSubject.value} can't be null"))
        }

    @SuppressLint("CheckResult")
    private fun sendWithAck(callback: (Boolean) -> Unit) {
        commandSubscription?.dispose()
        commandSubscription = robotProxy.connector.messageObservable
            .firstOrError()
            .doOnError(::onResponseTimeout)
            .subscribe({
                onRobotResponse(callback, it)
            },
                {
                    CrashReporter.get().log(it)
                })
    }

    private fun sendRawCommand(command: String): Single<String> {
        // While the navbar state is NOT_READY, button commands fail at once; otherwise the Single
        // emits the full command once the send completes.
        if (robotState.navbarStateSubject.value == RobotController.NavbarState.NOT_READY) {
            return Single.error(Throwable("Robot not ready"))
        }
        val programLayout = RobotConnectionService().programLayout
        val fullCommand = programLayout + command
        return robotProxy.connector.send(fullCommand, 1L).ioToMainCompletable().toSingleDefault(fullCommand)
    }

    private fun onJoystickChanged(data: JoystickData?) {
        data ?: return
        // A reading that arrives during a send is not lost, because it stays in joystickSubject
        // until sendPendingJoystick reads it.
        if (!sending) {
            sending = true
            log("REMOTE NEW VAL SCREEN")
            sendJoystickData(data).subscribe()
        }
    }

    private fun sendJoystickData(joystickData: JoystickData): Completable {
        if (robotState.navbarStateSubject.value == RobotController.NavbarState.NOT_READY) {
            // The unavailability event is posted only when the service reports no connection;
            // sending is cleared either way so later input can start again.
            if (!RobotConnectionService.isConnected()) {
                EventBus.getDefault().post(RobotUnavailableEvent())
            }
            sending = false
            return Completable.error(Throwable("Robot not ready"))
        }
        log("REMOTE SEND:${sending} ${lastSent?.right} ${lastSent?.left}/${joystickData.right} ${joystickData.left}")
        // Set here too because sendPendingJoystick calls this method directly, without going
        // through onJoystickChanged.
        sending = true

        val programLayout = RobotConnectionService().programLayout
        val fullCommand = programLayout + CommandEncoder.encode(joystickData)
        log("REMOTE SEND:${CommandEncoder.encode(joystickData)}")
        return robotProxy.connector.send(fullCommand, 1L)
            .ioToMainCompletable()
            .doOnError(::onSendFailed)
            .doOnSubscribe { onReadyToSend(joystickData, it) }

    }

    private fun sendPendingJoystick() {
        // Reads only the newest value rather than a queue; if the subject is empty, nothing
        // happens and sending keeps its current value.
        joystickSubject.value?.let {
            // Equality ignores force, so a forced reading equal to lastSent is not resent here.
            if (it != lastSent) {
                log("REMOTE NEXT VAL SEND")
                sendJoystickData(it).subscribe()
            } else { //the latest value has already been sent
                sending = false
            }
        }
    }

    private fun retryPending() {
        sendPendingJoystick()
    }

    /**
     * Runs for any error on the acknowledgement stream, including after button presses; the
     * delayed retry is posted to the calling thread's looper.
     */
    private fun onResponseTimeout(e: Throwable) {
        log("REMOTE TIMEOUT!")
        sending = false
        //retry the pending value after one second
        Handler().postDelayed(::retryPending, 1000)
    }

    private fun onRobotResponse(callback: (Boolean) -> Unit, resp: String) {
        log("REMOTE RESP:$resp")
        // Only a reply beginning with OK or DONE counts as success; any other reply, including an
        // empty one, is reported as failure.
        if (resp?.startsWith("OK") == true || resp?.startsWith("DONE") == true) {
            callback(true)
        }else{
            callback(false)
        }
    }

    private fun onSendFailed(e: Throwable) {
        // Clears the flag so the next joystick change can start a new send.
        sending = false
    }

    private fun onReadyToSend(joystickData: JoystickData, t: Disposable) {
        // On success the acknowledged value becomes lastSent and any newer pending value is sent
        // next; on rejection sending is cleared and the next reading starts over.
        sendWithAck { ok ->
            if (ok) {
                setLastSent(joystickData)
                sendPendingJoystick()
            } else {
                sending = false
            }
        }
    }

    private fun setLastSent(e: JoystickData?) {
        lastSent = e
    }


    private fun isDuplicateUnforced(prev: JoystickData, next: JoystickData): Boolean {
        return next == prev && !next.force
    }

    /**
     * True for the GRAB and PICK_UP icons, which are the default states.
     */
    private fun isButtonActive(res: Int) =
        res == R.drawable.ic_grab || res == R.drawable.ic_pick_up


    private fun getDirectionIcon(action: HandAction) =
        when (action) {
            HandAction.PICK_UP -> R.drawable.ic_pick_up
            HandAction.PUT_DOWN -> R.drawable.ic_put_down
        }

    private fun getGripperIcon(action: GripAction) =
        when (action) {
            GripAction.GRAB -> R.drawable.ic_grab
            GripAction.RELEASE -> R.drawable.ic_release
        }

    private fun getDirectionLabel(action: HandAction) =
        when (action) {
            HandAction.PICK_UP -> R.string.Pick_up
            HandAction.PUT_DOWN -> R.string.Put_down
        }

    private fun getGripperLabel(action: GripAction) =
        when (action) {
            GripAction.GRAB -> R.string.Grab
            GripAction.RELEASE -> R.string.Release
        }


    /**
     * The state changes only after a positive acknowledgement, and the caller's callback receives
     * the result either way.
     */
    private fun onGrabRequest(callback: (Boolean) -> Unit, t: Disposable) {
        sendWithAck { ok ->
            if (ok) {
                gripperSubject.onNext(GripAction.GRAB)
            }
            callback(ok)
        }

    }

    private fun onPutDownRequest(callback: (Boolean) -> Unit, t: Disposable) {
        sendWithAck { ok ->
            if (ok) {
                directionSubject.onNext(HandAction.PUT_DOWN)
            }
            callback(ok)
        }
    }

    private fun onPickUpRequest(callback: (Boolean) -> Unit, t: Disposable) {
        sendWithAck { ok ->
            if (ok) {
                directionSubject.onNext(HandAction.PICK_UP)
            }
            callback(ok)
        }
    }

    private fun onReleaseRequest(callback: (Boolean) -> Unit, t: Disposable) {
        sendWithAck { ok ->
            if (ok) {
                gripperSubject.onNext(GripAction.RELEASE)
            }
            callback(ok)
        }
    }


    fun log(tmp: String) {
        println(tmp)
    }

}
