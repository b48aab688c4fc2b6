/*
 * Shows the page reached after a failed upload and decides what retrying does. Each time the view
 * is created, it starts a fresh connection manager. A retry first checks the activity's progress
 * counter against retryLimit. If the limit is reached, it sets the service flags, posts a
 * FirmwareVersionEvent and finishes the activity. If the robot is not connected, it warns and
 * restarts the connection manager. Otherwise it raises progress and delay on the activity and
 * returns to the upload page.
 */
package firmware.update

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import app.ble.ConnectionState
import app.res.ids.ViewIds
import app.support.FirmwareVersionEvent
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import com.garvenia.robots.screens.firmwareUpdate.FirmwareUpdateActivity
import org.greenrobot.eventbus.EventBus

class FirmwareUpdateFailFragment : FirmwareUpdateBaseFragment() {

    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Is 0 until a retry finds the robot disconnected, then 1 until a retry finds it connected; it
     * selects the warning text.
     */
    private var connectionAttempts = 0

    /**
     * Looks each id up once and keeps the hit. Misses are not stored, so before the view exists
     * every call tries findViewById again.
     */
    private fun findCachedView(@IdRes id: Int): View? {
        var v: View? = null
        v = viewCache[id]
        if (v == null) {
            v = view?.findViewById(id)
            if (v != null) {
                viewCache[id] = v
            }
        }
        return v
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.firmware_update_fragment_fail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new RobotConnectionService is created and started every time this view is created.
        val connectionManager = RobotConnectionService()
        connectionManager.startConnectionManager()
        bindClickListeners()
    }

    private fun postFirmwareVersion(version: String) {
        EventBus.getDefault().post(FirmwareVersionEvent(version))
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    private fun bindClickListeners() {
        // A null lookup fails at the cast, so the layout must hold both cancelButton and
        // retryButton.
        findCachedView(ViewIds.cancelButton).let {
            (it as VectorCompatTextView).setOnClickListener { onConnectClicked(it) }
        }

        findCachedView(ViewIds.retryButton).let {
            (it as AppCompatTextView).setOnClickListener { onContinueClicked(it) }
        }
    }

    private fun onConnectClicked(view: View) {
        RobotConnectionService.isAvailable = true
        firmwareUpdateActivity.cancelUpload()
    }

    private fun onContinueClicked(view: View) {
        // This is checked before the connection state, so once retries are used up the activity
        // finishes whether or not the robot is connected.
        if (firmwareUpdateActivity.progress >= firmwareUpdateActivity.retryLimit) {
            RobotConnectionService.isInitialized = true
            RobotConnectionService.isAvailable = true
            RobotConnectionService.isBatteryOk = false
            // Falls back to the literal "3.0" when the service holds no firmwareVersion. EventBus
            // subscribers receive whichever value is used.
            val version = RobotConnectionService.firmwareVersion ?: "3.0"
            postFirmwareVersion(version)
            firmwareUpdateActivity.finish()
        } else if (RobotConnectionService.connectionState != ConnectionState.CONNECTED) {

            var message = "Device not Connected!"
            // The first failure in a row shows "Device not Connected!" with a "Reconnect" button.
            // Every later consecutive failure appends the restart advice and labels the button
            // "Confirm restart".
            val buttontext = when (connectionAttempts) {
                1 -> {
                    message = "Device not Connected!" + " Recconection Failed. Please restart the device and try again."
                    "Confirm restart"
                }
                else -> {
                    "Reconnect"
                }
            }

            // The button only closes the dialog; the reconnection below starts whatever the user
            // taps.
            val onClickListener = DialogInterface.OnClickListener { _, _ ->
                // Ignore
            }

            AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(buttontext, onClickListener)
                .show()

            val connectionManager = RobotConnectionService()
            connectionManager.startConnectionManager()
            // Set after the dialog is built, so the first failure still shows the short message.
            connectionAttempts = 1

        } else {
            connectionAttempts = 0
            // Worked example: progress 1 becomes 2, then delay grows by 2 * 20 = 40, so each retry
            // adds more delay than the one before.
            firmwareUpdateActivity.progress ++
            firmwareUpdateActivity.delay += (firmwareUpdateActivity.progress * 20)
            firmwareUpdateActivity.showFragment(FirmwareUpdateActivity.FragmentType.UPLOAD)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
