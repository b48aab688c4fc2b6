package rename

import app.robot.RobotProxy
import app.support.RobotRenamedEvent
import com.daftmobile.Skribots.v2.R
import io.reactivex.Completable
import org.greenrobot.eventbus.EventBus

/** Renames the remembered robot, under the name rules of its connector. */
class RobotKeyDeviceProvider(robotProxy: RobotProxy, robotKey: String) :
    DeviceProvider(robotProxy.connector.renamer, robotKey) {

    override fun getTitle() = R.string.project_tile_rename

    override fun rename(newName: String): Completable =
        Completable.fromAction { EventBus.getDefault().post(RobotRenamedEvent(newName)) }
}
