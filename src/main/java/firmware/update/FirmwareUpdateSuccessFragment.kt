/*
 * Shows the page after a completed upload. Its done button updates the connection service's flags
 * and stored firmware version, then leaves through the activity's cancelUpload.
 */
package firmware.update

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatTextView
import app.res.ids.ViewIds
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.robot.connectionService.RobotConnectionService

class FirmwareUpdateSuccessFragment : FirmwareUpdateBaseFragment() {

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
        inflater.inflate(R.layout.firmware_update_fragment_succes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindDoneButton()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    private fun bindDoneButton() {
        // A null lookup fails at the cast, so the layout must contain doneButton.
        findCachedView(ViewIds.doneButton).let {
            (it as AppCompatTextView).setOnClickListener { onDoneClicked(it) }
        }
    }

    /**
     * Sets isBatteryOk to true and isAvailable to false; the cancel paths on the other pages set
     * isAvailable to true.
     */
    private fun onDoneClicked(view: View) {
        RobotConnectionService.isBatteryOk = true
        RobotConnectionService.isAvailable = false
        // Stores the string form of voltageThreshold as firmwareVersion, which the fail page posts
        // when it gives up.
        RobotConnectionService.firmwareVersion = RobotConnectionService.voltageThreshold.toString()
        firmwareUpdateActivity.cancelUpload()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
