package rename

import app.quataTro.model.QuataTroViewModelImpl
import app.robot.RobotProxy
import app.support.RobotRenamedEvent
import com.daftmobile.Skribots.v2.R
import io.reactivex.Completable
import org.greenrobot.eventbus.EventBus

/**
 * Renames the remembered robot, under the name rules of its connector: the service remembers one,
 * so robotKey selects no other. The rename is the robot info page's (QuataTroViewModelImpl).
 */
class RobotKeyDeviceProvider(proxy: RobotProxy, val robotKey: String) :
    DeviceProvider(proxy.connector.renamer, robotKey) {

    private val robot = QuataTroViewModelImpl(proxy, "")

    override fun currentName() = robot.getDefaultName()

    override fun getTitle() = R.string.change_name

    /** The connection service saves the new name when it receives the RobotRenamedEvent. */
    override fun rename(newName: String): Completable =
        robot.applyRename(newName).doOnComplete { EventBus.getDefault().post(RobotRenamedEvent(newName)) }

    override fun onPause() = robot.stop()

    override fun onResume() = robot.start()
}
