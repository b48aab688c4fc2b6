package rename

import app.quataTro.model.QuataTroViewModelImpl
import app.robot.RobotProxy
import app.support.RobotRenamedEvent
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.greenrobot.eventbus.EventBus

/**
 * Renames the remembered robot: the service remembers one, so robotKey selects no other. The name
 * rules and the rename are the robot info page's (QuataTroViewModelImpl).
 */
class RobotKeyDeviceProvider(private val proxy: RobotProxy, val robotKey: String) : DeviceProvider {

    private val robot = QuataTroViewModelImpl(proxy, "")
    private val validity = BehaviorSubject.createDefault(false)
    private val messages = BehaviorSubject.createDefault(TextSource.literal(""))

    override fun canSuggestName() = false

    override fun suggestName() = currentName()

    override fun currentName() = robot.getDefaultName()

    override fun onInputChanged(text: String) {
        val problems = proxy.connector.renamer.validate(text)
        validity.onNext(problems.isEmpty())
        messages.onNext(problems.firstOrNull()?.errorLabelFactory ?: TextSource.literal(""))
    }

    override fun nameValidity(): Observable<Boolean> = validity

    override fun messages(): Observable<TextSource> = messages

    override fun getTitle() = R.string.change_name

    /** The connection service saves the new name when it receives the RobotRenamedEvent. */
    override fun rename(name: String): Completable =
        robot.applyRename(name).doOnComplete { EventBus.getDefault().post(RobotRenamedEvent(name)) }

    override fun onPause() = robot.stop()

    override fun onResume() = robot.start()
}
