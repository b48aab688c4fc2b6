package app.quataTro.model

import app.ble.ConnectionState
import app.robot.RobotProxy
import app.support.RefreshEvent
import app.support.TextSource
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The robot has no rename command: a name that passes the connected robot's rules (its connector's
 * renamer) is the new name, which the page then hands to the connection service to save.
 */
class QuataTroViewModelImpl(private val proxy: RobotProxy, initialName: String) : QuataTroViewModel {

    private var currentName = initialName
    private val renaming = BehaviorSubject.createDefault(false)
    private val errors = BehaviorSubject.createDefault(TextSource.literal(""))

    override fun getDefaultName() = currentName

    override fun applyRename(name: String): Completable = Completable.defer {
        val problems = proxy.connector.renamer.validate(name)
        errors.onNext(problems.firstOrNull()?.errorLabelFactory ?: TextSource.literal(""))
        if (problems.isEmpty()) Completable.complete()
        else Completable.error(IllegalArgumentException("The name breaks the robot's name rules"))
    }.doOnSubscribe { renaming.onNext(true) }.doFinally { renaming.onNext(false) }

    override fun navigationDisabled(): Observable<Boolean> = renaming.observeOn(AndroidSchedulers.mainThread())

    override fun nameErrors(): Observable<TextSource> = errors.observeOn(AndroidSchedulers.mainThread())

    /** The connection service answers a RefreshEvent with its state and the saved robot's name. */
    override fun start() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        EventBus.getDefault().post(RefreshEvent())
    }

    override fun stop() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onRobotState(state: Pair<ConnectionState, String>) {
        currentName = state.second
    }
}
