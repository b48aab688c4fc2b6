/*
 * Two axis handles drive the robot through JoystickController. On start, the latest event from
 * each handle is merged into one JoystickData and passed to the controller's submit, and the
 * controller's state subscription begins. On stop, both subscriptions are disposed, so starts and
 * stops must stay paired.
 */
package app.arena.joystick

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.gripper.JoystickData
import app.project.BaseFragment
import io.reactivex.disposables.Disposable
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.arena.rider.AxisHandleView
import io.reactivex.Observable

class MotorArenaFragment : BaseFragment() {

    private var joystickSubscription: Disposable? = null
    private var stateSubscription: Disposable? = null
    private val controller by lazy {
        JoystickController.value
    }

    override fun onStart() {
        super.onStart()
        bindButtons()
    }

    private fun bindButtons() {
        val joy1 = view!!.findViewById<AxisHandleView>(R.id.motor1AxisHandle).events
        val joy2 = view!!.findViewById<AxisHandleView>(R.id.motor2AxisHandle).events
        // combineLatest emits only after each handle has produced at least one event, then again
        // on every further event from either handle.
        joystickSubscription = Observable.combineLatest(joy1, joy2) { left, right ->
            combineJoysticks(left, right)
        }.subscribe(controller::submit)
        stateSubscription = controller.observeStates()
        view?.findViewById<AxisHandleView?>(R.id.motor1AxisHandle)?.setButtonLabel(getString(R.string.motor_1))
        view?.findViewById<AxisHandleView?>(R.id.motor2AxisHandle)?.setButtonLabel(getString(R.string.motor_2))
        view?.findViewById<AxisHandleView?>(R.id.motor1AxisHandle)?.setButtonLabelTextSize(20f)
        view?.findViewById<AxisHandleView?>(R.id.motor2AxisHandle)?.setButtonLabelTextSize(20f)
    }

    /**
     * The first handle's value becomes the first axis and the second handle's value the second;
     * the flag is set if either handle reports it, so (0.3, false) and (-1, true) give
     * JoystickData(0.3, -1, true).
     */
    private fun combineJoysticks(j1: Pair<Float, Boolean>, j2: Pair<Float, Boolean>): JoystickData {
        return JoystickData(j1.first, j2.first, j1.second || j2.second)
    }

    override fun onStop() {
        super.onStop()
        joystickSubscription?.dispose()
        stateSubscription?.dispose()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_motor_arena, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
