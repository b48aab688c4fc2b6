/*
 * Runs block programs on the connected robot and exposes the run state to the UI through RxJava
 * subjects. runProgram writes the main and interrupt programs into text framed by BEGIN and an end
 * keyword, prefixes a layout or version line, and sends the result through the robot connector.
 * Once the send completes, it watches notifications for DONE to switch the navbar back to RUN. The
 * navbar starts as NOT_READY and then moves between RUN and STOP. Saved block-command projects are
 * kept in a subject so that compiled programs can refer to them by id.
 */
package app.program

import app.blocks.BlockProgram
import app.ble.MtuNegotiator
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import app.listing.ProgramWriter
import app.crash.CrashReporter
import app.compiler.errors.CompileFailedException
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import app.model.Project
import app.model.RobotInfo
import app.model.RobotType
import app.project.RobotApi
import app.robot.RobotConnector
import app.robot.RobotProxy
import app.support.OverridableLazy
import java.util.concurrent.TimeUnit

interface RobotController {

    fun getStatusSubject(): PublishSubject<String>

    fun observeNavbarState(): Observable<NavbarState>

    /**
     * Being a BehaviorSubject, it hands each new observer the latest state immediately.
     */
    val navbarStateSubject: BehaviorSubject<NavbarState>

    fun observeBlocks(): Observable<ArrayList<Project>>

    fun startRunning()

    fun setNavbarState(state: NavbarState)

    fun setBusy(value: Boolean)

    fun isBusy(): Boolean

    fun publishStatus(message: String)

    fun sendStop(response: (String) -> Unit): Completable

    fun setBlocks(list: List<Project>)

    /** After a run ends or fails: stops listening to the robot's replies and shows RUN again. */
    fun reset()

    class EmptyProgramException : Throwable("Program should not be empty")

    fun runProgram(
        program: BlockProgram,
        irqProgram: BlockProgram,
        robotInfo: RobotInfo,
        response: (String) -> Unit
    ): Completable

    enum class NavbarState {
        RUN,
        STOP,
        NOT_READY
    }

    class RobotControllerImpl(private val robotProxy: RobotProxy) : RobotController {

        /**
         * Each listen method disposes the previous subscription before storing a new one, so at
         * most one of each kind is active; reset disposes both.
         */
        private var pendingStop: Disposable? = null
        private var pendingSend: Disposable? = null

        override fun startRunning() {
            navbarStateSubject.onNext(NavbarState.RUN)
        }

        /**
         * Only setBusy and isBusy touch this flag; nothing else in this class reads it.
         */
        private var isBusy = false

        override fun setBusy(value: Boolean) {
            isBusy = value
        }

        override fun isBusy(): Boolean = isBusy

        override val navbarStateSubject: BehaviorSubject<NavbarState> =
            BehaviorSubject.createDefault(NavbarState.NOT_READY)

        override fun observeNavbarState(): Observable<NavbarState> {
            // Repeats are dropped, so pushing RUN twice in a row reaches observers once.
            return navbarStateSubject.distinctUntilChanged()
        }

        override fun setNavbarState(state: NavbarState) {
            navbarStateSubject.onNext(state)
        }

        private val statusSubject = PublishSubject.create<String>()

        override fun getStatusSubject(): PublishSubject<String> = statusSubject

        override fun publishStatus(message: String) {
            statusSubject.onNext(message)
        }

        override fun sendStop(response: (String) -> Unit): Completable {
            // If the send doesn't complete within 5 seconds, the Completable fails with a timeout
            // and the navbar is left unchanged.
            return robotConnector.send("END\n")
                .timeout(5, TimeUnit.SECONDS)
                .doOnComplete {
                    navbarStateSubject.onNext(NavbarState.RUN)
                }.doOnSubscribe {
                    // Listening starts on subscription, before the send goes out, so replies to
                    // the stop message aren't missed.
                    listenStopResult(response, mutePing = true)
                }
        }

        /**
         * It starts as an empty list, so value!! in wrapAndCompileProgram is non-null even before
         * setBlocks is called.
         */
        private val myBLocksSubject: BehaviorSubject<ArrayList<Project>> = BehaviorSubject.createDefault(arrayListOf())
        /**
         * ArrayList equality compares elements, so a new list with the same contents is not
         * re-emitted.
         */
        private val blocksObservable: Observable<ArrayList<Project>> = myBLocksSubject.distinctUntilChanged()

        override fun observeBlocks(): Observable<ArrayList<Project>> {
            return blocksObservable
        }

        override fun setBlocks(list: List<Project>) {
            // The list is copied, so later changes to the caller's list don't alter the stored
            // value.
            myBLocksSubject.onNext(ArrayList(list))
        }

        override fun reset() {
            pendingSend?.dispose()
            pendingStop?.dispose()
            // Only STOP is turned back into RUN; NOT_READY and RUN stay as they are.
            if (navbarStateSubject.value == NavbarState.STOP) navbarStateSubject.onNext(NavbarState.RUN)
        }

        override fun runProgram(
            program: BlockProgram,
            irqProgram: BlockProgram,
            robotInfo: RobotInfo,
            response: (String) -> Unit
        ): Completable {
            // Any failure, including a compile error or an empty program, surfaces as an error of
            // the returned Completable; only CompileFailedException is also logged.
            return wrapAndCompileProgram(program, irqProgram, robotInfo, "RUN_O\n")
                .doOnError { error ->
                    if (error is CompileFailedException) {
                        CrashReporter.getInstance().log(error)
                    }
                }
                .flatMapCompletable(robotConnector::send)
                .doOnComplete { listenSendResult(response) }
                .doOnSubscribe {
                    // On subscription the stop listener starts and the navbar switches to STOP
                    // before anything is sent; an error later doesn't switch the navbar back.
                    listenStopResult(response, mutePing = false)
                    navbarStateSubject.onNext(NavbarState.STOP)
                }
        }

        private fun listenSendResult(response: (String) -> Unit) {
            pendingSend?.dispose()
            pendingSend = robotConnector.observeNotifications()
                .doOnError {}
                .subscribe(
                    { notification ->
                        if (notification.contains("DONE")) {
                            navbarStateSubject.onNext(NavbarState.RUN)
                            response(notification)
                        }
                    },
                    CrashReporter.getInstance()::log
                )
        }

        private fun listenStopResult(response: (String) -> Unit, mutePing: Boolean) {
            pendingStop?.dispose()
            pendingStop = robotConnector.observeNotifications()
                .doOnError {}
                .subscribe(
                    { notification ->
                        if (!notification.contains("DONE")) {
                            response(notification)
                        }
                    },
                    CrashReporter.getInstance()::log
                )
        }

        /**
         * With the defaults, runProgram produces BEGIN, newline, the writer output, newline,
         * RUN_O, with a layout or version prefix placed in front of all of it.
         */
        private fun wrapAndCompileProgram(
            program: BlockProgram,
            irqProgram: BlockProgram,
            robotInfo: RobotInfo,
            endKeyword: String,
            startKeyword: String = "BEGIN"
        ): Single<String> = try {
            // The writer receives a map from each saved project's id to its program; if two
            // projects share an id, toMap keeps the last one.
            val blocks = StringBuilder()
                .append(startKeyword)
                .append('\n')
                .append(
                    ProgramWriter.create(
                        program,
                        irqProgram,
                        myBLocksSubject.value!!.map { block -> block.id to block.program }.toMap()
                    )
                )
                .append('\n')
                .append(endKeyword)
                .toString()

            // SkriControllerProto gets the RobotApi version and a newline in front; every other
            // robot type gets the connection service's program layout prepended directly.
            val blocksWithLayout = if (RobotConnectionService.robotType != RobotType.SkriControllerProto) {
                RobotConnectionService().programLayout + blocks
            } else {
                connectionService.version + "\n" + blocks
            }.also {
                // The MTU size is set from the length of the full text before the text is sent.
                MtuNegotiator.setMtuSize(it.length)
            }

            // The emptiness check runs after the text is built, so an exception while building
            // takes precedence over EmptyProgramException.
            Single.create { emitter ->
                if (program.isEmpty()) {
                    emitter.onError(EmptyProgramException())
                } else {
                    emitter.onSuccess(blocksWithLayout)
                }
            }
        } catch (e: Throwable) {
            // Exceptions thrown while building, for example by the writer or the layout lookup,
            // become an error Single rather than being thrown from runProgram.
            Single.create { emitter -> emitter.onError(e) }
        }

        /**
         * Created on first use, which happens only on the SkriControllerProto path.
         */
        private val connectionService: RobotApi by lazy { RobotApi.getInstance() }

        /**
         * The proxy is read on every access, so the connector it holds at that moment is the one
         * used.
         */
        private val robotConnector: RobotConnector
            get() = robotProxy.connector
    }

    /**
     * The default instance is built around the RobotProxy singleton.
     */
    companion object : OverridableLazy<RobotController>({ RobotControllerImpl(RobotProxy.getInstance()) })
}
