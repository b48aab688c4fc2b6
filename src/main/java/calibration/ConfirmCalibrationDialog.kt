/*
 * Shows a confirmation dialog that, once confirmed, sends a calibration program chosen by robot
 * type and version and then follows the robot's replies. Subscribing to the send starts an OK
 * watcher on responses. A reply containing "OK" starts a second watcher. If that watcher's reply
 * contains "DONE", it posts GripperCalibratedEvent for Skribot robots and reports "SET" before
 * closing; any other reply there closes the dialog without calling the listener. Each watcher
 * errors after 5 seconds without a reply.
 */
package calibration

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.editor.views.setDebouncedClickListener
import app.res.ids.ViewIds
import app.robot.RobotProxy
import app.model.RobotType
import app.support.ioToMainCompletable
import app.support.GripperCalibratedEvent
import io.reactivex.disposables.Disposable
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

/**
 * Throws if context is null; dialogListener is called only with "SET", and only on the DONE path.
 */
class ConfirmCalibrationDialog(
    context: Context?,
    private val robotProxy: RobotProxy,
    private val dialogListener: ((String) -> Unit)?
) : Dialog(context!!, R.style.DeleteCodeDialog) {

    private var sendSubscription: Disposable? = null
    private var okPollSubscription: Disposable? = null
    private var setupSubscription: Disposable? = null
    private var donePollSubscription: Disposable? = null

    private var pollSubscription: Disposable? = null
    private var unusedSubscription: Disposable? = null

    private fun finishWithSet() {
        dialogListener?.invoke("SET")
        dismiss()
    }

    private fun sendCalibrationCommand() {
        // Robot types other than Skribot and SkriController send a single space.
        val command = when (RobotConnectionService.robotType) {
            RobotType.Skribot -> {
                val version = RobotConnectionService.robotVersion
                // A null version, or one without the substring "2.", takes the first program;
                // because the check uses contains, a version such as "1.2.0" takes the second.
                if (version == null || !version.contains("2.")) {
                    "H A1 32 4 A2 5 4 \nBEGIN\n1 J 2\n2 A 98 6 3 4 5\n3 C 1\n4 C 50\n5 C 0\n6 A 5 8 7 0\n7 C 500\n8 A 98 0 9 10 5\n9 C 2\n10 C 210\nRUN_O\n"
                } else {
                    "H A1 13 4 A2 16 4 \nBEGIN\n1 J 2\n2 A 98 6 3 4 5\n3 C 1\n4 C 50\n5 C 0\n6 A 5 8 7 0\n7 C 500\n8 A 98 0 9 10 5\n9 C 2\n10 C 210\nRUN_O\n"
                }
            }
            RobotType.SkriController -> {
                "H A1 32 4 A2 5 4 \nBEGIN\n1 J 2\n2 A 98 6 3 4 5\n3 C 1\n4 C 135\n5 C 0\n6 A 98 0 7 8 5\n7 C 2\n8 C 135\nRUN_O\n"
            }
            else -> {
                " "
            }
        }

        // OK polling starts when the send is subscribed rather than after it completes.
        sendSubscription = robotProxy.connector
                .send(command)
                .ioToMainCompletable()
                .doOnSubscribe { startOkPolling() }
                .subscribe { onCommandSent() }

    }

    private fun onCommandSent() {}

    private fun bindButtons() {
        val okButton = findViewById<VectorCompatTextView>(ViewIds.griperConfirm)
        okButton.setDebouncedClickListener { sendCalibrationCommand() }
        val cancelButton = findViewById<AppCompatTextView>(ViewIds.cancel_gripper_btn)
        cancelButton.setDebouncedClickListener { dismiss() }
    }

    private fun startDonePolling() {
        donePollSubscription = robotProxy.connector
                .responses
                .timeout(5000, TimeUnit.MILLISECONDS)
                .doOnError { logDonePollError(it) }
                .subscribe({ onDonePoll(it) })
    }

    private fun logDonePollError(e: Throwable) {
        System.err.println("Error!")
        e.printStackTrace()
        System.err.println(e.cause?.cause.toString())
    }

    /**
     * Every reply is judged, not only a matching one: the first reply without "DONE" dismisses the
     * dialog.
     */
    private fun onDonePoll(s: String) { if (s.contains("DONE")) {
        System.err.println("GOT DONE!")
        if (RobotConnectionService.robotType == RobotType.Skribot) {
            EventBus.getDefault().post(GripperCalibratedEvent())
        }
        finishWithSet()
    } else {
        System.err.println(s)
        dismiss()
    } }

    private fun startOkPolling() {
        okPollSubscription = robotProxy.connector
                .responses
                .timeout(5000, TimeUnit.MILLISECONDS)
                .doOnError { logOkPollError(it) }
                .subscribe({ onOkPoll(it) })
    }

    private fun logOkPollError(e: Throwable) {
        System.err.println("Error!")
        e.printStackTrace()
        System.err.println(e.cause?.cause.toString())
    }

    /**
     * Replies without "OK" are only logged and the watcher keeps listening; a reply such as "COK"
     * also counts because it contains "OK".
     */
    private fun onOkPoll(s: String) {if (s.contains("OK")) {
        System.err.println("GOT OK!")
        startDonePolling()
    } else {
        System.err.println(s)
    }}


    /**
     * Each stored subscription is disposed only if it was set, so the dialog can be dismissed
     * before any command has been sent.
     */
    override fun dismiss() {
        setupSubscription?.dispose()
        donePollSubscription?.dispose()
        sendSubscription?.dispose()
        okPollSubscription?.dispose()
        pollSubscription?.dispose()
        unusedSubscription?.dispose()
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SkriController uses the servo layout; Skribot and every other type use the gripper
        // layout.
        when (RobotConnectionService.robotType) {
            RobotType.Skribot -> setContentView(R.layout.confirm_gripper)
            RobotType.SkriController -> setContentView(R.layout.confirm_servo)
            else -> setContentView(R.layout.confirm_gripper)
        }
        bindButtons()
        val outerLayout = findViewById<ConstraintLayout?>(ViewIds.confirmDialogLayout)
        // Fades the dialog layout from transparent to opaque over 300 ms, starting after a 300 ms
        // delay.
        val animation = ObjectAnimator.ofFloat(outerLayout, "alpha", 0f, 1f)
        animation.duration = 300
        animation.startDelay = 300
        animation.start()
    }
}
