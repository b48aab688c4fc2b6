/*
 * Settings screen of the robot-info flow: it inflates its layout, wires the cancel, rename,
 * calibrate and package buttons, and enables or disables the three robot-dependent buttons as
 * connection-state events arrive over EventBus. The fragment is subscribed only between onStart
 * and onStop, and posts a RefreshEvent right after registering, so any Pair event posted in reply
 * reaches handleRobotChange. Navigation goes through goBack and navigateTo from
 * RobotInfoBaseFragment.
 */
package app.robotinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ble.ConnectionState
import calibration.ConfirmCalibrationDialog
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.screens.robotInfo.RobotInfoActivity
import app.support.RefreshEvent
import robotinfo.RobotInfoBaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.robot.RobotProxy
import app.editor.views.setDebouncedClickListener

class RobotInfoSettingsFragment2 : RobotInfoBaseFragment() {

    override fun onStart() {
        super.onStart()
        // Registering before posting matters: a reply posted while the fragment was still
        // unregistered would be lost.
        EventBus.getDefault().register(this)
        postInitialEvent()
    }

    override fun onStop() {
        super.onStop()
        // Unregistering here pairs with the register in onStart, so no events reach the fragment
        // while it is stopped.
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupButtons()
    }

    /**
     * Disabled buttons stay visible but dimmed to 30% opacity; a null button is ignored.
     */
    private fun setButtonEnabled(button: View?, enabled: Boolean) {
        button?.let {
            it.isEnabled = enabled
            it.alpha = if (enabled) 1.0f else 0.3f
        }
    }

    private fun postInitialEvent() {
        EventBus.getDefault().post(RefreshEvent())
    }

    private fun setupButtons() {
        requireView().findViewById<VectorCompatTextView>(R.id.cancel_btn).setDebouncedClickListener {
            goBack()
        }
        requireView().findViewById<VectorCompatTextView>(R.id.change_name_btn).setDebouncedClickListener {
            navigateTo(RobotInfoActivity.FragmentType.CHANGE_NAME)
        }
        requireView().findViewById<VectorCompatTextView>(R.id.calibrate_btn).setDebouncedClickListener {
            navigateTo(RobotInfoActivity.FragmentType.CALIBRATE)
        }

        requireView().findViewById<VectorCompatTextView>(R.id.package_button).setDebouncedClickListener {
            // The dialog receives the shared RobotProxy; its callback closes this screen only when
            // the result string equals "SET", and any other result leaves the user here.
            ConfirmCalibrationDialog(context,
                RobotProxy.getInstance(),
                {
                    if(it == "SET") {
                        goBack()
                    }
                }).show()
        }
    }

    /**
     * Runs on the main thread because it touches views; view may already be null, hence the safe
     * calls.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleRobotChange(change: Pair<ConnectionState, String>) =
        when (change.first) {
            ConnectionState.CONNECTED -> {
                view?.findViewById<VectorCompatTextView>(R.id.change_name_btn)?.let { setButtonEnabled(it, true) }
                view?.findViewById<VectorCompatTextView>(R.id.calibrate_btn)?.let { setButtonEnabled(it, true) }
                setButtonEnabled(view?.findViewById<VectorCompatTextView>(R.id.package_button), true)
            }
            ConnectionState.CONNECTING, ConnectionState.DISCONNECTED, ConnectionState.DISCONNECTING, ConnectionState.FORGOTTEN -> {
                view?.findViewById<VectorCompatTextView>(R.id.change_name_btn)?.let { setButtonEnabled(it, false) }
                view?.findViewById<VectorCompatTextView>(R.id.calibrate_btn)?.let { setButtonEnabled(it, false) }
                view?.findViewById<VectorCompatTextView>(R.id.package_button)?.let { setButtonEnabled(it, false) }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_robot_info_settings_skribot, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
