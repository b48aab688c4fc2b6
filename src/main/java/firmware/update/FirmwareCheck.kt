package firmware.update

import android.app.Activity
import app.support.AvailabilityEvent
import app.support.FirmwareVersionEvent
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import com.garvenia.robots.screens.firmwareUpdate.FirmwareUpdateActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Joins the connection service's firmware events to the update screens. A robot whose firmware is
 * older than the latest one that the update server names (RobotConnectionService.voltageThreshold,
 * read by HomeActivity) gets the firmware update; once the update has failed up to its retry limit
 * (RobotConnectionService.initialized), and when the robot can't take long writes
 * (AvailabilityEvent), FirmwareErrorDialog tells it. The activity registers it on the EventBus.
 */
class FirmwareCheck(private val activity: Activity) {

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFirmwareVersion(event: FirmwareVersionEvent) {
        val version = event.version?.toFloatOrNull() ?: return
        if (version >= RobotConnectionService.voltageThreshold) return
        if (RobotConnectionService.initialized) FirmwareErrorDialog(activity).show()
        else FirmwareUpdateActivity.start(activity)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAvailability(event: AvailabilityEvent) {
        if (event.state == true) FirmwareErrorDialog(activity).show()
    }
}
