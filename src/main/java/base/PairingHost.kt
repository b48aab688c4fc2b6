package base

import android.app.Activity
import android.content.Intent
import app.dialogs.NotConnectedDialog
import app.support.PairingEvent
import app.support.RobotUnavailableEvent
import com.garvenia.robots.screens.pairing.HandshakeActivity
import com.garvenia.robots.screens.pairing.PairingActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pairing.SelectedDeviceExtras

/**
 * A screen from which the user can pair a robot (PairingActivity.start): the device chosen there
 * comes back as the result of request code 200 and goes to RobotConnectionService as a
 * PairingEvent; HandshakeActivity then shows the handshake with the robot.
 */
open class PairingHost : BaseActivity() {

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /** A command was refused because no robot is connected: offer to pair one, as Home does. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRobotUnavailable(event: RobotUnavailableEvent) {
        NotConnectedDialog(this) { result ->
            if (result.contains("Pair")) PairingActivity.start(this)
        }.show()
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        pairChosen(this, requestCode, resultCode, data)
    }

    companion object {
        private const val PAIRING_REQUEST_CODE = 200

        /** The device chosen on the pairing screens goes to the service, and HandshakeActivity opens. */
        fun pairChosen(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode == PAIRING_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
                EventBus.getDefault().post(PairingEvent(SelectedDeviceExtras.getSelectedDevice(data)))
                HandshakeActivity.start(activity)
            }
        }
    }
}
