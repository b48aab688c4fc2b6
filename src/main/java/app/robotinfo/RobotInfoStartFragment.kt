/*
 * Start page of the robot-info flow: it shows the connected device's picture, its pairing text and
 * firmware information, read from static fields on RobotConnectionService. It offers cancel,
 * disconnect and settings buttons. While started, the fragment listens on EventBus for
 * connection-state pairs and enables the settings button only when the state is CONNECTED. Right
 * after registering it posts a RefreshEvent, so any state event posted in reply arrives while it
 * is registered. Navigation uses goBack and navigateTo from RobotInfoBaseFragment.
 */
package app.robotinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.ble.ConnectionState
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import com.garvenia.robots.screens.robotInfo.RobotInfoActivity
import app.support.RefreshEvent
import robotinfo.RobotInfoBaseFragment
import app.model.RobotType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.editor.views.setDebouncedClickListener

class RobotInfoStartFragment: RobotInfoBaseFragment() {

    override fun onStart() {
        super.onStart()
        // Registration comes before the RefreshEvent post so that a reply to it is not missed.
        EventBus.getDefault().register(this)
        postInitialEvent()
    }

    override fun onStop() {
        super.onStop()
        // Matches the register in onStart; while the fragment is stopped, no events reach it.
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no firmware version known, the label keeps its layout text.
        if(RobotConnectionService.firmwareVersion != null) {
            requireView().findViewById<TextView>(R.id.text_firmare_version).setText("fVersion:"+RobotConnectionService.firmwareVersion)

            // If the availability status contains "UNAVAILABLE", the label is written again with "
            // lowBLEbaud-rate" appended; e.g. version 1.2 gives "fVersion:1.2 lowBLEbaud-rate".
            if(RobotConnectionService.availabilityStatus?.contains("UNAVAILABLE")!!) {
                requireView().findViewById<TextView>(R.id.text_firmare_version).setText("fVersion:"+RobotConnectionService.firmwareVersion + " lowBLEbaud-rate")
            }
        }

        val robotType = RobotConnectionService.robotType
        // Each known robot type picks its own image and pairing string; any other type, including
        // null, leaves the layout defaults in place.
        when (robotType) {
            RobotType.Skribot -> {
                requireView().findViewById<AppCompatImageView>(R.id.screenshot_image)?.setImageResource(R.drawable.ic_robot_image_2)
                requireView().findViewById<AppCompatTextView>(R.id.connected_text)?.setText(R.string.paired_skribot)
            }
            RobotType.SkriControllerProto -> {
                requireView().findViewById<AppCompatImageView>(R.id.screenshot_image)?.setImageResource(R.drawable.ic_skricontroller_proto_board)
                requireView().findViewById<AppCompatTextView>(R.id.connected_text)?.setText(R.string.paired_skricontroller_proto)
            }
            RobotType.SkriController -> {
                requireView().findViewById<AppCompatImageView>(R.id.screenshot_image)?.setImageResource(R.drawable.ic_skricontroller_board)
                requireView().findViewById<AppCompatTextView>(R.id.connected_text)?.setText(R.string.paired_skricontroller)
            }
            else -> {}
        }

        setupButtons()
    }

    /**
     * A disabled button stays visible but is dimmed to 30% opacity, and a null button is skipped.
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

    /**
     * Unlike the settings button, the cancel and disconnect buttons are never disabled by
     * connection events.
     */
    private fun setupButtons() {
        requireView().findViewById<VectorCompatTextView>(R.id.cancel_btn).setDebouncedClickListener {
            goBack()
        }

        requireView().findViewById<VectorCompatTextView>(R.id.disconnect_btn).setDebouncedClickListener {
            navigateTo(RobotInfoActivity.FragmentType.DISCONNECT)
        }
        requireView().findViewById<VectorCompatTextView>(R.id.settings_button).setDebouncedClickListener {
            navigateTo(RobotInfoActivity.FragmentType.SETTINGS)
        }
    }

    /**
     * Delivered on the main thread because it changes views; the safe calls cover events that
     * arrive after the view is gone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleRobotChange(change: Pair<ConnectionState, String>) =
        when (change.first) {
            ConnectionState.CONNECTED -> {
                view?.findViewById<VectorCompatTextView>(R.id.settings_button)?.let { setButtonEnabled(it, true) }
            }
            ConnectionState.CONNECTING, ConnectionState.DISCONNECTING, ConnectionState.DISCONNECTED, ConnectionState.FORGOTTEN -> {
                view?.findViewById<VectorCompatTextView>(R.id.settings_button)?.let { setButtonEnabled(it, false) }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is not attached here (attachToRoot false); the fragment manager inserts it into
        // the container.
        return inflater.inflate(R.layout.fragment_robot_info_start, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
