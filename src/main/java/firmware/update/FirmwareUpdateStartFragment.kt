/*
 * Shows the first firmware update page. When RobotConnectionService.isAvailable is set, the info
 * text is replaced with fu_block_info. The start button reads the connection state at click time.
 * If the robot is not connected, it warns and starts a connection manager, leaving the user to
 * press again. If connected, it relabels itself with downloading_bin and has the activity download
 * the firmware. The cancel button sets isAvailable and calls cancelUpload.
 */
package firmware.update

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import app.ble.ConnectionState
import app.editor.views.setDebouncedClickListener
import app.res.ids.ViewIds
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.robot.connectionService.RobotConnectionService

class FirmwareUpdateStartFragment : FirmwareUpdateBaseFragment() {

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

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
        inflater.inflate(R.layout.firmware_update_fragment_start, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read only when the view is created; a later change does not update the text.
        if(RobotConnectionService.isAvailable) {
            findCachedView(ViewIds.infoText).let {
                (it as AppCompatTextView).text = resources.getText(R.string.fu_block_info)
            }
        }

        bindStartButton()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    private fun bindStartButton() {

        findCachedView(ViewIds.firmwareUpdateButton).let {
            it as AppCompatTextView
            setDebouncedClickListener(it) {
                // A disconnected press only warns and starts connecting; nothing is downloaded
                // until a later press finds the robot CONNECTED.
                if (RobotConnectionService.connectionState != ConnectionState.CONNECTED) {
                    AlertDialog.Builder(requireContext())
                        .setMessage("Device not Connected!")
                        .show()
                    val connectionManager = RobotConnectionService()
                    connectionManager.startConnectionManager()
                } else {
                    // The button stays bound after relabelling, so another accepted press calls
                    // startFirmwareDownload again.
                    findCachedView(ViewIds.firmwareUpdateButton).let{
                        (it as AppCompatTextView).text = resources.getText(R.string.downloading_bin)
                    }

                    firmwareUpdateActivity.startFirmwareDownload()
                }
            }
        }

        findCachedView(ViewIds.cancelButton).let {
            (it as VectorCompatTextView).setOnClickListener { onConfirmClicked(it) }
        }
    }

    /**
     * Sets the same isAvailable value as the cancel buttons on the fail and progress pages before
     * leaving through cancelUpload.
     */
    private fun onConfirmClicked(view: View) {
        RobotConnectionService.isAvailable = true
        firmwareUpdateActivity.cancelUpload()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
