/*
 * Shows the robot settings screen for a controller. Its change-name, calibrate and action buttons
 * stay enabled only while EventBus connection events report CONNECTED. The fragment listens
 * between onStart and onStop and posts a RefreshEvent once registered, so a reply can update the
 * buttons. Its buttons go back, open the change-name or calibrate screens, or open a servo
 * confirmation dialog.
 */
package app.robotinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ble.ConnectionState
import app.editor.views.setDebouncedClickListener
import app.res.ids.ViewIds
import app.robot.RobotProxy
import app.support.RefreshEvent
import calibration.ConfirmCalibrationDialog
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.screens.robotInfo.RobotInfoActivity
import robotinfo.RobotInfoBaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RobotInfoSettingsFragment : RobotInfoBaseFragment() {

    // Lifecycle
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_robot_info_settings_skricontroller, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
    }

    override fun onStart() {
        super.onStart()
        // Registering before the post means an event sent in response to the RefreshEvent can be
        // received here.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(RefreshEvent())
    }

    override fun onStop() {
        super.onStop()
        // Unregistering in onStop keeps connection events from changing buttons while the fragment
        // is not started.
        EventBus.getDefault().unregister(this)
    }

    private fun setButtonEnabled(button: View?, enabled: Boolean){
        // A missing button is ignored. A disabled button is drawn at 0.3 alpha and an enabled one
        // at 1.
        button?.let {
            it.isEnabled = enabled
            button.alpha = if(enabled) 1f else 0.3f
        }
    }

    /**
     * Delivered on the main thread because it edits views. Every lookup goes through view?, so an
     * event that arrives with no view changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleRobotChange(change: Pair<ConnectionState, String>): Unit? = when(change.first) {
        ConnectionState.CONNECTED -> {
            setButtonEnabled(view?.findViewById(ViewIds.change_name_btn), true)
            setButtonEnabled(view?.findViewById(ViewIds.calibrate_btn), true)
            setButtonEnabled(view?.findViewById(ViewIds.robot_action_btn), true)
        }
        // Every state except CONNECTED disables the buttons, so a robot that is CONNECTING or
        // FORGOTTEN cannot be renamed or calibrated.
        ConnectionState.DISCONNECTED, ConnectionState.CONNECTING, ConnectionState.DISCONNECTING, ConnectionState.FORGOTTEN -> {
            setButtonEnabled(view?.findViewById(ViewIds.change_name_btn), false)
            setButtonEnabled(view?.findViewById(ViewIds.calibrate_btn), false)
            view?.findViewById<VectorCompatTextView>(ViewIds.robot_action_btn)?.let { setButtonEnabled(it, false) }
        }
    }

    // Button listeners
    private fun setupClickListeners() {
        requireView().findViewById<VectorCompatTextView>(ViewIds.cancel_btn).setDebouncedClickListener {
            goBack()
        }

        requireView().findViewById<VectorCompatTextView>(ViewIds.change_name_btn).setDebouncedClickListener {
            changeFragment(RobotInfoActivity.FragmentType.CHANGE_NAME)
        }

        requireView().findViewById<VectorCompatTextView>(ViewIds.calibrate_btn).setDebouncedClickListener {
            changeFragment(RobotInfoActivity.FragmentType.CALIBRATE)
        }

        requireView().findViewById<VectorCompatTextView>(ViewIds.set_servo_button).setDebouncedClickListener {
            // The dialog gets the current RobotProxy.value and reports a string result. Only "SET"
            // closes this screen, and any other result leaves it open.
            val dialog = ConfirmCalibrationDialog(requireActivity(), RobotProxy.value) { result ->
                if (result == "SET") {
                    goBack()
                }
            }

            dialog.show()
        }
    }
}
