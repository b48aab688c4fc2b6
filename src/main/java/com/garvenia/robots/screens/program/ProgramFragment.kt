/*
 * Edits and sends a robot's block programs, or shows a serial console, depending on the mode
 * stream of the session that onAttach takes from the host RobotActivity. The recycler shows the
 * normal or the IRQ program through an adapter that is swapped on each mode change; every swap
 * rebuilds the drag listeners, the save subscriptions and the gesture recognizers around the new
 * adapter. Sends and stops go through the shared RobotController, and its text replies are parsed
 * by handleResponse. Timeouts and BLE errors go to the inner ConnectionErrorHandler, which counts
 * attempts and resends. Subscriptions are released at different lifecycle points: view-bound ones
 * in onDestroyView, send and stop in onStop, navbar state in onDestroy.
 */
package com.garvenia.robots.screens.program

import ui.blocks.InstructionBuilder
import ui.blocks.InstructionListAdapter2 as IrqProgramAdapter
import ui.blocks.InstructionListAdapter as NormalProgramAdapter
import ui.blocks.BaseBlockAdapter as ProgramAdapter
import ui.blocks.DragListener as ProgramDragListener
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.cyrorex.RecyclerDragInitializer
import app.blocks.BlockProgram
import app.blocks.ConditionBlock
import app.blocks.Constant
import app.blocks.IrqCondition
import app.blocks.OutputNode as PortArgument
import com.daftmobile.Skribots.v2.R
import com.google.android.material.snackbar.Snackbar
import com.polidea.rxandroidble2.exceptions.BleException
import com.garvenia.robots.common.views.EmptyRecyclerView
import com.garvenia.robots.model.Sensor
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import com.garvenia.robots.screens.program.bottombar.view.BlockShelfView
import com.garvenia.robots.screens.robot.RobotActivity
import com.garvenia.robots.screens.skribrain.SkribrainChooseSensorActivity
import com.garvenia.robots.screens.skribrain.SkribrainProtoBoardConfigureActivity
import app.ble.ConnectionState
import app.ble.MtuNegotiator
import app.program.AdapterDragListener
import app.program.BlockShelfDragStarter
import app.program.DeleteCodeDialog
import app.program.DragHandlerListener
import app.program.ProjectListSource
import app.program.RobotController
import app.dialogs.CodeMismatchDialog
import app.errors.ErrorHandler
import app.errors.ToastErrorHandler
import it.sephiroth.android.library.uigestures.UIGestureRecognizerDelegate
import it.sephiroth.android.library.uigestures.UILongPressGestureRecognizer
import it.sephiroth.android.library.uigestures.UIPanGestureRecognizer
import it.sephiroth.android.library.uigestures.UITapGestureRecognizer
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import app.block.ui.BlockBase as BlockItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import app.model.RobotInfo
import app.model.RobotType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import presenters.RobotPresenter
import presenters.SensorPresenter
import app.project.BaseFragment as ProjectFragment
import app.project.RobotApi
import app.selection.AreaFilterRecognizer
import app.selection.HandleSelectionController
import app.selection.ManipulationListener
import app.selection.PanScrollListener
import app.selection.RecyclerSelectionHelper
import app.selection.TwoTapListener
import sensors.DefaultSensors
import app.robot.SensorSource
import app.editor.views.setDebouncedClickListener as onSafeClick
import app.support.ErrorEvent
import app.support.RetryEvent
import app.support.hide as gone
import app.support.ioToMainCompletable
import app.support.ioToMainObservable
import app.support.ioToMainSingle
import app.support.showToast
import app.support.show as visible

/**
 * Receives the shelf's drag callbacks through the DragHandlerListener created in bindShelf and
 * uses them to show and highlight the delete bin. The host must be a RobotActivity, since onAttach
 * takes the session from it.
 */
class ProgramFragment : ProjectFragment(), DragHandlerListener.DragCallbacks {


    /**
     * Maps layout ids to views found by findCachedView. It is cleared in onDestroyView so that a
     * recreated view is looked up again instead of served from the old layout.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Holds the running send or stop request. connectSerial disposes it before replacing it, and
     * onStop disposes it.
     */
    private var programSubscription: Disposable? = null
    private var serialSubscription: Disposable? = null
    private var blockSubscription: Disposable? = null
    private var projectSubscription: Disposable? = null
    private var serialMessageSubscription: Disposable? = null
    private var dragSubscription: Disposable? = null
    private var modeSubscription: Disposable? = null
    private var statusSubscription: Disposable? = null
    private var positionSubscription: Disposable? = null
    private var connectionSubscription: Disposable? = null
    private var projectListSubscription: Disposable? = null
    /**
     * A null value means no send session is being retried. A fresh send creates a new handler,
     * while retries pass false and keep the same instance, so its attempt count carries across
     * resends.
     */
    private var connectionErrorHandler: ConnectionErrorHandler? = null
    /**
     * True while the latest request is a stop from connectSerial. It decides whether an "OK" reply
     * is shown as stopped or as sent, and whether a retry repeats the stop or the program send.
     */
    private var sendingSerial = false
    private var serialData = ""
    /**
     * When true, addSerialText prefixes each chunk with a timestamp and ends it with a newline. It
     * is mirrored into the controller's busy flag so that onResume can restore it.
     */
    private var newlineMode = false

    /**
     * Assigned in onAttach. Every lazy program below reads it, so any access before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var projectViewModel: RobotApi

    /**
     * The lazy delegate keeps the object returned on first access. Later reads reuse that same
     * BlockProgram instance.
     */
    private val blocksNormal: BlockProgram by lazy {
        projectViewModel.tempProgram
    }

    private val blocksIrq: BlockProgram by lazy {
        projectViewModel.irqProgram
    }

    private val serialConnection: RobotController by lazy {
        RobotController.getInstance()
    }

    /**
     * Like the other view-backed lazies, this one must first be read while the fragment view
     * exists; otherwise the !! on the cached lookup throws NullPointerException.
     */
    private val blockDataSource: BlockShelfDragStarter by lazy {
        BlockShelfDragStarter(findViewById<BlockShelfView>(R.id.block_shelf_view)!!, robotPresenter, sensorPresenter)
    }


    private val dragEventsPresenter: RecyclerDragInitializer by lazy {
        RecyclerDragInitializer(findViewById<EmptyRecyclerView>(R.id.recyclerView)!!, sensorPresenter)

    }

    /**
     * A single selection helper shared by pressHandler, touchHelper and doubleTapHelper, so long
     * presses, taps and handle drags all act on the same selection.
     */
    private val recyclerAdapter: RecyclerSelectionHelper by lazy {
        RecyclerSelectionHelper(findViewById<EmptyRecyclerView>(R.id.recyclerView)!!)

    }

    private val pressHandler: ManipulationListener by lazy {
        ManipulationListener(recyclerAdapter)
    }

    private val touchHelper: HandleSelectionController by lazy {
        HandleSelectionController(recyclerAdapter)
    }

    private val doubleTapHelper: TwoTapListener by lazy {
        TwoTapListener(recyclerAdapter)
    }

    private val editPanPresenter: PanScrollListener by lazy {
        PanScrollListener(findViewById<EmptyRecyclerView>(R.id.recyclerView)!!)
    }

    /**
     * setupGestures clears and refills this delegate each time an adapter is set, and the
     * recycler's touch listener forwards every event to it.
     */
    private val gestureRecognizers: UIGestureRecognizerDelegate by lazy {
        UIGestureRecognizerDelegate(null)

    }

    private val sensorPresenter: SensorPresenter by lazy {
        SensorPresenter(findViewById<EmptyRecyclerView>(R.id.recyclerView)!!)

    }

    private val robotPresenter: RobotPresenter by lazy {
        RobotPresenter(context)
    }


    /**
     * Attached to the delete bin in bindShelf. setProgramAdapter retargets it at each new adapter
     * so that drops on the bin reach the program being shown.
     */
    private val shelfDragListener: AdapterDragListener by lazy {
        AdapterDragListener(null, this)
    }


    /**
     * Scrolls to the text view's bottom coordinate. addSerialText calls it through post, so the
     * appended text has been laid out first.
     */
    private fun scrollSerialToBottom() {
        findViewById<ScrollView>(R.id.scrollView)?.let {
            val bottom = findViewById<TextView>(R.id.serial_textview)!!.bottom
            it.scrollTo(0, bottom)
        }
    }

    private fun loadProjects() {
        // Clears the shelf's project list first, so blocks from a previous robot are not shown
        // while loading.
        serialConnection.setBlocks(emptyList())
        // On error the projects value is null, so filtering is skipped but refreshViews still
        // runs; binding of the header buttons, the mode stream and the shelf therefore waits for
        // this load to finish either way.
        projectListSubscription = ProjectListSource.getInstance().loadProjects().ioToMainSingle()
                .subscribe { projects, _ ->
                    if (projects != null) {
                        serialConnection.setBlocks(projects.filter { it.robotType == projectViewModel.robotInfo })
                    }
                    refreshViews()
                }
    }

    /**
     * The parameter is true for a user-started send, which replaces the retry handler and resets
     * its count. ConnectionErrorHandler passes false so that the count keeps growing.
     */
    private fun sendProgram(sendingSerial: Boolean = true) {
        // Assigns the field, not the parameter of the same name, so the next "OK" reply is
        // reported as sent.
        this.sendingSerial = false
        if (sendingSerial || connectionErrorHandler == null) {
            connectionErrorHandler = ConnectionErrorHandler()
        }

        // The block-compatibility check runs before the firmware check, so a type mismatch shows
        // only the dialog and posts no error event.
        if (!canSendCurrentBlocks()) { //blocks not supported by robot
            CodeMismatchDialog(requireContext()).show()
            return
        }
        if (!canSendSerial()) {
            RobotConnectionService.batteryOk = false
            if (RobotConnectionService.firmwareVersion == null) {
                // When the service reports no firmware version, the error event carries "3.0"
                // instead.
                sendErrorEvent("3.0")
            } else sendErrorEvent(RobotConnectionService.firmwareVersion)
            return
        }
        // Both programs and the robot state are sent, and handleResponse receives each reply. If
        // the completable stays silent longer than MtuNegotiator.retryDelay() seconds, the timeout
        // raises TimeoutException, which onProgramError passes to the retry handler.
        programSubscription = serialConnection.runProgram(blocksNormal, blocksIrq, projectViewModel.robotState, ::handleResponse).ioToMainCompletable()
                .doOnSubscribe { activity?.runOnUiThread { loadingView()?.visible() } }
                .timeout(MtuNegotiator.retryDelay(), TimeUnit.SECONDS)
                .subscribe(
                        { },
                        { throwable -> onProgramError(throwable) }
                )
    }

    private fun sendErrorEvent(firmware: String?) {
        EventBus.getDefault().post(ErrorEvent(firmware))
    }

    /**
     * Decides from the program's text form and the firmware string. If the service is unavailable,
     * or none of the six listed tags appear, the program may be sent. Otherwise "3.2" allows all
     * but #variable_action, "3.4" allows all but #get_random and #set_servo, and any other version
     * refuses. For example, "3.2" with #ble_write_text gives true, "3.2" with #variable_action
     * gives false, and a null version with #get_random gives false.
     */
    fun canSendSerial(): Boolean {
        if (RobotConnectionService.available && (blocksNormal.toString().contains("#ble_write_newline") ||
                        blocksNormal.toString().contains("#ble_write_number") ||
                        blocksNormal.toString().contains("#ble_write_text") ||
                        blocksNormal.toString().contains("#variable_action") ||
                        blocksNormal.toString().contains("#get_random") ||
                        blocksNormal.toString().contains("#set_servo"))) {
            when(RobotConnectionService.firmwareVersion) {
                "3.2" -> return  !blocksNormal.toString().contains("#variable_action")
                "3.4" -> return  !(blocksNormal.toString().contains("#get_random") || blocksNormal.toString().contains("#set_servo"))
                else -> return false
            }
        }
        return true

    }

    /**
     * Runs on the UI thread. Timeouts and BLE errors go to the retry handler, and nothing happens
     * if it is null. Any other error ends the session: the handler is dropped, the controller
     * reset, the spinner hidden and the general errorHandler told.
     */
    private fun onProgramError(throwable: Throwable) {
        activity?.runOnUiThread {
            throwable.printStackTrace()
            if (throwable is TimeoutException || throwable is BleException) {
                connectionErrorHandler?.handle(throwable)
            } else {
                connectionErrorHandler = null
                serialConnection.reset()
                loadingView()?.gone()
                errorHandler.handle(throwable)
            }
        }
    }

    /**
     * Sends a stop instead of a program. The previous request is disposed so its callbacks no
     * longer fire. Unlike sendProgram, this chain has no timeout, so timeouts can only come from
     * replies that handleResponse turns into TimeoutException.
     */
    private fun connectSerial(sending: Boolean = true) {
        if (sending || connectionErrorHandler == null) {
            connectionErrorHandler = ConnectionErrorHandler()
        }
        sendingSerial = true
        programSubscription?.dispose()
        programSubscription = serialConnection.sendStop(::handleResponse).ioToMainCompletable()
                .doOnSubscribe { activity?.runOnUiThread { loadingView()?.visible() } }
                .subscribe({ }, { throwable -> onSerialError(throwable) })

    }

    /**
     * Starts a fresh stop session with a new retry handler.
     */
    fun retryConnectSerial() {
        connectSerial()
    }

    private fun loadingView(): View? {
        return activity?.findViewById(R.id.loadingView)
    }

    /**
     * Same routing as onProgramError, but it runs on the thread that delivers the error instead of
     * switching to the UI thread.
     */
    private fun onSerialError(throwable: Throwable) {
        throwable.printStackTrace()
        if (throwable is TimeoutException || throwable is BleException) {
            connectionErrorHandler?.handle(throwable)
        } else {
            connectionErrorHandler = null
            serialConnection.reset()
            loadingView()?.gone()
            errorHandler.handle(throwable)
        }
    }

    /**
     * The substrings are tested in a fixed order and the first match wins; for example, a reply
     * containing both "OK" and "ERROR" takes the OK branch. An "ERROR" or "EXCEPTION" reply is
     * turned into a TimeoutException, so it goes through the same retry count as a real timeout.
     */
    private fun handleResponse(response: String) {
        val message = response
        println("MESSAGE:$message")
        if (message.contains("OK")) {
            activity?.runOnUiThread(Runnable {
                if (sendingSerial) showMessageStopped()
                else showMessageSent()
                loadingView()?.gone()
            })
        }
        else if (message.contains("DONE")) {
            println("DEBUG PRINT: DONE GOT")
            activity?.runOnUiThread(Runnable {
                loadingView()?.gone()
                showMessageStopped()
            })
            // The reset runs on the reply thread, not inside the UI runnable above.
            serialConnection.reset()
        }
        else if (message.contains("ERROR")) {
            if (message.contains("STOP")){
                connectionErrorHandler?.handleError(TimeoutException(), true)
            }
            else connectionErrorHandler?.handle(TimeoutException())
        }
        else if (message.contains("ack")) {
            return
        }
        else if (message.contains("EXCEPTION")) {
            connectionErrorHandler?.handle(TimeoutException())
        }
        else if (message.contains("SERIAL:")) {
            // Strips the marker, so "SERIAL:42" publishes "42". subscribeSerialMessages then
            // appends it to the console.
            val newMessage = message.replace("SERIAL:", "")
            serialConnection.publishStatus(newMessage)
        }
    }


    /**
     * Passed to IrqProgramAdapter as its callback for asking the user to add an IRQ block first.
     */
    private fun showAddIrqBlockMessage() {
        view?.let {
            Snackbar.make(it, R.string.add_irq_block_first, Snackbar.LENGTH_LONG).show()
        }
    }

    private fun showMessageSent() {
        loadingView()?.gone()
        view?.let {
            Snackbar.make(it, R.string.program_sent_message, Snackbar.LENGTH_SHORT).show()
        }
    }

    private fun showMessageStopped() {
        println("DEBUG PRINT: FINISH CONFIRM")
        view?.let {
            Snackbar.make(it, R.string.program_stopped_message, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Forwards the pair from connectionFlow to the host's action bar; nothing happens if the host
     * is not a RobotActivity.
     */
    private fun handleRobotStatusChanged(statusChange: Pair<Boolean,Boolean>) {
        (activity as? RobotActivity)?.setActionBarVisibility(statusChange)

    }

    /**
     * Pushes the first subtree of the session's serial program into the shown adapter. A null
     * program does nothing, and an empty subtree list throws IndexOutOfBoundsException.
     */
    fun sendSelectedSensorBlock() {
        val serialProgram = projectViewModel.serialProgram
        if(serialProgram != null){
            currentAdapter()?.onProgramUpdated(serialProgram.subtrees[0])
        }
    }

    /**
     * Same as sendSelectedSensorBlock, but reads the session's program instead of its serial
     * program.
     */
    fun sendLastSensorBlock() {
        val serialProgram = projectViewModel.program
        if(serialProgram != null){
            currentAdapter()?.onProgramUpdated(serialProgram.subtrees[0])
        }
    }

    /**
     * Mirrors the controller's navbar state in the action bar. Reaching RUN also hides the loading
     * spinner.
     */
    private fun handleState(state: RobotController.NavbarState) {
        (activity as? RobotActivity)?.setActionBarState(state)
        if (state == RobotController.NavbarState.RUN) {
            loadingView()?.gone()
        }
        println("DEBUG PRINT:$state")
    }

    /**
     * Matches the connected robot type against the project's robotInfo and the program's tags. A
     * Skribot rejects #set_servo and proto projects. A SkriController rejects the movement and
     * gripper tags and proto projects. A proto controller accepts only proto projects, and any
     * other type accepts everything. For example, a SkriController with "#turn_left" in the
     * program gives false, which leads to CodeMismatchDialog.
     */
    private fun canSendCurrentBlocks(): Boolean {
        return when (RobotConnectionService.robotType) {
            RobotType.Skribot -> {
                !blocksNormal.toString().contains("#set_servo") && projectViewModel.robotInfo != RobotType.SkriControllerProto
            }

            RobotType.SkriController -> {
                !(blocksNormal.toString().contains("#grab") || blocksNormal.toString().contains("#release") ||
                        blocksNormal.toString().contains("#move_forward") || blocksNormal.toString().contains("#move_backward") ||
                        blocksNormal.toString().contains("#pick_up") || blocksNormal.toString().contains("#put_down") ||
                        blocksNormal.toString().contains("#turn_left") ||
                        blocksNormal.toString().contains("#turn_right"))
                        && projectViewModel.robotInfo != RobotType.SkriControllerProto
            }

            RobotType.SkriControllerProto -> {
                projectViewModel.robotInfo == RobotType.SkriControllerProto
            }

            else -> true
        }

    }

    /**
     * Opens the sensor chooser with both programs and the robot state. Its result comes back
     * through onActivityResult.
     */
    private fun sensorPressed() {
        SkribrainChooseSensorActivity.start(this, blocksNormal, blocksIrq, projectViewModel.robotState, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that arrive after detach are ignored, because the lookups below need the session
        // and the view.
        if (!isAdded) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 101 carries a RobotInfo under the "--robot-info--" extra. A missing or
        // wrongly typed extra returns without change; otherwise the config is applied and the
        // shelf redrawn. Any other request that returns RESULT_OK only refreshes the adapter's
        // items.
        if (requestCode == 101) {
            val configuredRobotInfo = data?.getSerializableExtra("--robot-info--") as? RobotInfo
                    ?: return
            projectViewModel.setRobotConfig(configuredRobotInfo)
            findViewById<BlockShelfView>(R.id.block_shelf_view)?.refresh()
        } else if (resultCode == Activity.RESULT_OK) {
            currentAdapter()?.refreshItems()
        }
    }

    private fun setupRecycler() {
        findViewById<EmptyRecyclerView>(R.id.recyclerView)!!.setHasFixedSize(true)
        findViewById<EmptyRecyclerView>(R.id.recyclerView)!!.itemAnimator = null
    }

    /**
     * Sets up the recycler before binding, so the mode subscription made in bindHeaderButtons
     * finds it ready when it installs an adapter.
     */
    private fun refreshViews() {
        setupRecycler()
        bindHeaderButtons()
        bindShelf()
    }

    /**
     * Returns null when the view is gone or no block adapter is installed; callers use ?. so they
     * do nothing in that case.
     */
    private fun currentAdapter(): ProgramAdapter? {
        return findViewById<EmptyRecyclerView>(R.id.recyclerView)?.adapter as? ProgramAdapter
    }

    private fun removeItemDecorations(view: RecyclerView?) {
        if (view == null) return
        // Always removes index 0, because each removal shifts the remaining decorations down.
        while (view.itemDecorationCount > 0) {
            view.removeItemDecorationAt(0)
        }
    }

    /**
     * Resets the press handler so a selection from the old adapter does not carry over, and
     * removes the decorations the old adapter added. It then rewires the drop, bin and save
     * listeners to the new adapter.
     */
    private fun setProgramAdapter(adapter: ProgramAdapter) {
        pressHandler.reset()
        removeItemDecorations(findViewById<EmptyRecyclerView>(R.id.recyclerView))
        findViewById<EmptyRecyclerView>(R.id.recyclerView)!!.adapter = adapter
        findViewById<EmptyRecyclerView>(R.id.recyclerView)!!.setOnDragListener(ProgramDragListener(adapter))
        shelfDragListener.setAdapter(adapter)
        subscribeToProgramChanges(adapter)
        positionSubscription?.dispose()
        // Only an insert at index 0 scrolls, bringing the top of the list into view; inserts at
        // other positions leave the scroll position as it is.
        positionSubscription = adapter.insertIndexStream
                .filter { it == 0 }
                .subscribe { findViewById<EmptyRecyclerView>(R.id.recyclerView)!!.scrollToPosition(it) }
        setupGestures()
    }

    /**
     * Each dirty emission is passed on as the changed flag. Every busyState emission saves with
     * changed set to false. Errors from either stream appear as toasts.
     */
    private fun subscribeToProgramChanges(adapter: ProgramAdapter) {
        blockSubscription?.dispose()
        blockSubscription = adapter.getDirtyStream()
                .subscribe({ saveProgram(it) }, ToastErrorHandler(context)::handle)
        connectionSubscription?.dispose()
        connectionSubscription = projectViewModel.busyState
                .subscribe({ saveProgram(false) }, ToastErrorHandler(context)::handle)
    }

    /**
     * Uploads both programs on every call. The disposable is not kept, so the lifecycle methods do
     * not cancel an upload in progress.
     */
    @SuppressLint("CheckResult")
    private fun saveProgram(changed: Boolean) {
        projectViewModel.uploadProgram(blocksNormal, blocksIrq, changed).ioToMainCompletable()
                .subscribe({ showToast("saved") }, ToastErrorHandler(context)::handle)
    }

    // Recognizers are registered in this order; each "requireFailureOf" lets the other one win first
    @SuppressLint("ClickableViewAccessibility")
    private fun setupGestures() {
        // Clearing first keeps recognizers from piling up, since this runs on every adapter swap.
        gestureRecognizers.clearGestures()
        // Creation order follows the dependencies: each recognizer that must wait is built after
        // the one it waits on. A one-finger pan waits for the handle pan, which waits for the
        // two-finger pan.
        val twoFingersPan = createTwoFingersPanRecognizer()
        val handlePan = createHandlePanRecognizer(twoFingersPan)
        val oneFingerPan = createOneFingerPanRecognizer(handlePan)
        val singlePress = createSinglePressRecognizer()
        val doublePress = createDoublePressRecognizer(singlePress)
        val doubleTap = createDoubleTapRecognizer()
        val tap = createTapRecognizer(doubleTap)
        gestureRecognizers.addGestureRecognizer(singlePress)
        gestureRecognizers.addGestureRecognizer(doublePress)
        // The context-based recognizers are null when the fragment has no context, and are then
        // left out.
        if (twoFingersPan != null) {
            gestureRecognizers.addGestureRecognizer(twoFingersPan)
        }
        if (handlePan != null) {
            gestureRecognizers.addGestureRecognizer(handlePan)
        }
        if (oneFingerPan != null) {
            gestureRecognizers.addGestureRecognizer(oneFingerPan)
        }
        gestureRecognizers.addGestureRecognizer(doubleTap)
        gestureRecognizers.addGestureRecognizer(tap)
        // The listener returns the delegate's result, which decides whether the recycler treats
        // the touch as consumed.
        findViewById<EmptyRecyclerView>(R.id.recyclerView)!!.setOnTouchListener { view, event ->
            gestureRecognizers.onTouchEvent(view, event)
        }
    }

    /**
     * A two-tap recognizer handled by doubleTapHelper. The single tap waits on it.
     */
    private fun createDoubleTapRecognizer(): UITapGestureRecognizer {
        val recognizer = UITapGestureRecognizer(context)
        recognizer.setNumberOfTapsRequired(2)
        recognizer.setTag("two_taps")
        recognizer.setActionListener(doubleTapHelper)
        return recognizer
    }

    /**
     * Recognizes one-finger drags filtered by touchHelper's area. It yields to the two-finger pan,
     * and touchHelper both filters and handles the result.
     */
    private fun createHandlePanRecognizer(shovePanRecognizer: UIPanGestureRecognizer?): AreaFilterRecognizer? {
        val context = context ?: return null
        val recognizer = AreaFilterRecognizer(context, touchHelper)
        recognizer.setMinimumNumberOfTouches(1)
        recognizer.setTag("one_finger_on_handle")
        recognizer.requireFailureOf(shovePanRecognizer)
        recognizer.setActionListener(touchHelper)
        return recognizer
    }

    /**
     * A one-finger hold of at least 150 ms starts pressHandler.
     */
    private fun createSinglePressRecognizer(): UILongPressGestureRecognizer {
        val recognizer = UILongPressGestureRecognizer(context)
        recognizer.setNumberOfTouchesRequired(1)
        recognizer.setTag("one_finger_press")
        recognizer.setMinimumPressDuration(150L)
        recognizer.setActionListener(pressHandler)
        return recognizer
    }

    /**
     * The fallback one-finger pan; editPanPresenter scrolls the recycler with it once the handle
     * pan has failed.
     */
    private fun createOneFingerPanRecognizer(editPanRecognizer: AreaFilterRecognizer?): UIPanGestureRecognizer? {
        val context = context ?: return null
        val recognizer = UIPanGestureRecognizer(context)
        recognizer.setMinimumNumberOfTouches(1)
        recognizer.setTag("one_finger_pan")
        recognizer.requireFailureOf(editPanRecognizer)
        recognizer.setActionListener(editPanPresenter)
        return recognizer
    }

    /**
     * Setting both minimum and maximum to 2 makes this match exactly two fingers.
     */
    private fun createTwoFingersPanRecognizer(): UIPanGestureRecognizer? {
        val context = context ?: return null
        val recognizer = UIPanGestureRecognizer(context)
        recognizer.setMaximumNumberOfTouches(2)
        recognizer.setMinimumNumberOfTouches(2)
        recognizer.setTag("two_fingers_pan")
        recognizer.setActionListener(touchHelper)
        return recognizer
    }

    private fun createTapRecognizer(doubleTapRecognizer: UITapGestureRecognizer): UITapGestureRecognizer {
        val recognizer = UITapGestureRecognizer(context)
        // Taps do not cancel the touches delivered to the recycler, so its views still receive
        // them.
        recognizer.setCancelsTouchesInView(false)
        recognizer.requireFailureOf(doubleTapRecognizer)
        recognizer.setTag("tap")
        recognizer.setActionListener(touchHelper)
        return recognizer
    }

    /**
     * A two-finger hold of 250 ms that starts only after the one-finger press has failed.
     */
    private fun createDoublePressRecognizer(singleLongPressRecognizer: UILongPressGestureRecognizer): UILongPressGestureRecognizer {
        val recognizer = UILongPressGestureRecognizer(context)
        recognizer.setNumberOfTouchesRequired(2)
        recognizer.setTag("two_finger_press")
        recognizer.setMinimumPressDuration(250L)
        recognizer.requireFailureOf(singleLongPressRecognizer)
        recognizer.setActionListener(pressHandler)
        return recognizer
    }

    /**
     * Supplies IrqProgramAdapter with a default condition block. A proto project gets a
     * pin-interrupt condition on the fixed GPIO port, using the first PININT sensor from
     * SensorSource or else from DefaultSensors. If neither has one, first throws
     * NoSuchElementException, and the same holds for CONTRAST below.
     */
    private fun getIrqBlock(): List<BlockItem> {
        if (projectViewModel.robotInfo == RobotType.SkriControllerProto) {
            val port = PortArgument("GPIO", " ", "0", "ALL")
            val sensor = SensorSource.getInstance().sensors.firstOrNull { it.type == Sensor.Type.PININT }
                    ?: DefaultSensors.getSensors().first { it.type == Sensor.Type.PININT }
            return InstructionBuilder.buildInstructions(ConditionBlock.create(IrqCondition.pin(port, sensor.mapToInput()), null, null))
        }
        val sensor = SensorSource.getInstance().sensors.firstOrNull { it.type == Sensor.Type.CONTRAST }
                ?: DefaultSensors.getSensors().first { it.type == Sensor.Type.CONTRAST }
        // Non-proto projects get a contrast-sensor condition compared against
        // Constant.trueConstant().
        return InstructionBuilder.buildInstructions(ConditionBlock.create(IrqCondition.contrast(sensor.mapToInput(), Constant.trueConstant()), null, null))
    }

    /**
     * Normal and Irq modes show the program and hide the console with its three buttons, then
     * install a fresh adapter over the matching program. Serial mode reverses the visibility and
     * keeps the current adapter. Any other mode changes nothing.
     */
    private fun handleModeChange(mode: RobotApi.Mode) {
        when (mode) {
            RobotApi.Mode.Normal -> {
                findViewById<FrameLayout>(R.id.program_container)!!.visibility = View.VISIBLE
                findViewById<ScrollView>(R.id.scrollView)!!.visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.serialMetaDataModeButton)!!.visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.serialCopyText)!!.visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.serialClearText)!!.visibility = View.GONE
                setProgramAdapter(NormalProgramAdapter(blocksNormal, resources, pressHandler, dragEventsPresenter, touchHelper))
            }
            RobotApi.Mode.Irq -> {
                findViewById<FrameLayout>(R.id.program_container)!!.visibility = View.VISIBLE
                findViewById<ScrollView>(R.id.scrollView)!!.visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.serialMetaDataModeButton)!!.visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.serialCopyText)!!.visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.serialClearText)!!.visibility = View.GONE
                setProgramAdapter(IrqProgramAdapter(blocksIrq, resources, pressHandler, dragEventsPresenter, touchHelper,
                        ::getIrqBlock, ::showAddIrqBlockMessage))
            }
            RobotApi.Mode.Serial -> {
                findViewById<FrameLayout>(R.id.program_container)!!.visibility = View.GONE
                findViewById<ScrollView>(R.id.scrollView)!!.visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.serialMetaDataModeButton)!!.visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.serialCopyText)!!.visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.serialClearText)!!.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    /**
     * Resets the program only after the dialog is confirmed. Without a context nothing is shown.
     */
    fun clearProgram() {
        val context = context ?: return
        DeleteCodeDialog(context) { confirmed ->
            if (confirmed) {
                currentAdapter()?.onReset()
            }
        }.show()
    }

    private fun addSerialText(text: String) {

        // Runs on the UI thread because messages come from the controller's stream.
        activity?.runOnUiThread(Runnable {
            // Once the console holds more than 30000 characters it is emptied before appending,
            // which keeps its size bounded.
            if (findViewById<TextView>(R.id.serial_textview)!!.text.length > 30000) {
                findViewById<TextView>(R.id.serial_textview)!!.text = ""
            }


            if (newlineMode) {
                // The format gives month-day hour:minute:second.millis, followed by ": ", the text
                // and a newline.
                val sdfDate = SimpleDateFormat("MM-dd HH:mm:ss.SSS")
                val currentTime = Calendar.getInstance().time


                findViewById<TextView>(R.id.serial_textview)?.append("${sdfDate.format(currentTime)}: $text\n")

            } else {
                findViewById<TextView>(R.id.serial_textview)?.append(text)
            }
            // Scrolling is posted so it runs after the new text has been laid out.
            findViewById<ScrollView>(R.id.scrollView)?.post { scrollSerialToBottom() }
        })
    }

    /**
     * Every view lookup in this class goes through the cache. The cast to T is unchecked, so
     * asking for the wrong type fails with ClassCastException where the result is used.
     */
    fun <T : View> findViewById(id: Int): T? {
        return findCachedView(id)
    }

    // Looks up a view of the fragment's layout once and keeps it until the view is destroyed
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedView(id: Int): T? {
        val cachedView = viewCache[id]
        // A cache hit is returned without checking the current view.
        if (cachedView != null) {
            return cachedView as T
        }
        view?.let {
            val newView = it.findViewById<T>(id)

            // Misses are not cached, so a later call tries again.
            if (newView != null) {
                viewCache[id] = newView
                return newView
            }
        }

        return null
    }

    //DRAG AND DROP
    override fun onDragExited() {
        // Removes the bin's highlight when a drag leaves it.
        findViewById<AppCompatImageView>(R.id.delete_bin_view)!!.isActivated = false
    }

    override fun onDragStarted() {
        findViewById<AppCompatImageView>(R.id.delete_bin_view)!!.visible()
    }

    /**
     * Redraws the shelf and highlights the bin while a drag is over it.
     */
    override fun onDragEntered() {
        findViewById<BlockShelfView>(R.id.block_shelf_view)!!.refresh()
        findViewById<AppCompatImageView>(R.id.delete_bin_view)!!.isActivated = true
    }

    /**
     * Clears the highlight through onDragExited, then hides the bin.
     */
    override fun onDragEnded() {
        onDragExited()
        findViewById<AppCompatImageView>(R.id.delete_bin_view)!!.gone()
    }


    /**
     * Delivered on the main thread while the fragment is started. A connect tells the retry
     * handler, which resends after a second-attempt timeout. A disconnect or forget marks the
     * navbar NOT_READY only when no retry is in progress (attempts 1 to 3), so a retry in flight
     * keeps its state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleRobotChange(change: Pair<ConnectionState, String>) { when (change.first) {
        ConnectionState.CONNECTED -> {
            connectionErrorHandler?.connected()
        }
        ConnectionState.DISCONNECTED,
        ConnectionState.FORGOTTEN -> {
            if (connectionErrorHandler?.isRetrying() != true) {
                serialConnection.setNavbarState(RobotController.NavbarState.NOT_READY)
            }
        }
        else -> {
        }
    } }
    //END DRAG AND DROP

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // check throws IllegalStateException for any other host.
        check(context is RobotActivity) { "Provided activity is not a RobotActivity" }
        // Assigned before any view work, because the lazy programs and the lifecycle methods all
        // read the session.
        projectViewModel = context.session
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_program, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so robot changes reach the fragment only while it is
        // started.
        EventBus.getDefault().register(this)
    }

    /**
     * Releases the subscriptions tied to the view and empties the view cache, so the next view
     * starts with fresh lookups.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        blockSubscription?.dispose()
        dragSubscription?.dispose()
        modeSubscription?.dispose()
        statusSubscription?.dispose()
        projectListSubscription?.dispose()
        connectionSubscription?.dispose()
        serialMessageSubscription?.dispose()
        viewCache.clear()
    }

    override fun onStop() {
        super.onStop()
        // A send or stop still in flight is abandoned when the fragment stops.
        programSubscription?.dispose()
        serialSubscription?.dispose()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The navbar subscription is recreated on each resume (startCommandSubscriptions disposes
        // the old one) and is finally released here.
        projectSubscription?.dispose()
    }


    override fun onResume() {
        super.onResume()
        // Restarts the navbar and serial streams, restores the console mode from the controller
        // and redraws the shelf.
        startCommandSubscriptions()
        subscribeSerialMessages()
        updateNewlineIcon()
        findViewById<BlockShelfView>(R.id.block_shelf_view)!!.refresh()
    }

    private fun updateNewlineIcon() {
        // Takes the mode from the shared controller's busy flag instead of the fragment's default
        // of false.
        this.newlineMode = serialConnection.isBusy()
        if (newlineMode) {
            findViewById<AppCompatImageView>(R.id.serialMetaDataModeButton)!!.setImageResource(R.drawable.ic_serial_newline_mode)
        } else {
            findViewById<AppCompatImageView>(R.id.serialMetaDataModeButton)!!.setImageResource(R.drawable.ic_serial_nonewline_mode)
        }

    }

    /**
     * DragHandlerListener(this) drives the bin callbacks above. The shelf's drag events go to
     * blockDataSource, which starts drags of shelf blocks.
     */
    private fun bindShelf() {
        findViewById<BlockShelfView>(R.id.block_shelf_view)!!.setOnDragListener(
                DragHandlerListener(this)
        )
        findViewById<BlockShelfView>(R.id.block_shelf_view)!!.setMyBlocksObservable(serialConnection.observeBlocks())

        findViewById<AppCompatImageView>(R.id.delete_bin_view)?.setOnDragListener(shelfDragListener)
        dragSubscription = findViewById<BlockShelfView>(R.id.block_shelf_view)!!.dragEvents.subscribe(blockDataSource)
    }

    /**
     * Settings opens the proto board setup for proto projects and the sensor chooser otherwise.
     * The three mode buttons select a device by id and recolor the shelf's layout; the mode switch
     * itself comes back through modeState into handleModeChange.
     */
    private fun bindHeaderButtons() {
        findViewById<View>(R.id.connectionLayout)?.findViewById<AppCompatImageView>(R.id.settings)?.onSafeClick {
            if (projectViewModel.robotInfo == RobotType.SkriControllerProto)
                SkribrainProtoBoardConfigureActivity.start(activity) else {
                sensorPressed()
            }

        }
        findViewById<View>(R.id.connectionLayout)?.findViewById<AppCompatImageView>(R.id.edit_program_synch)?.setOnClickListener {
            projectViewModel.selectDevice(R.id.synchronous_check)
            findViewById<BlockShelfView>(R.id.block_shelf_view)?.findViewById<LinearLayout>(R.id.multi_industry)
                    ?.setBackgroundColor(resources.getColor(R.color.program_mode_synchronus))
        }
        findViewById<View>(R.id.connectionLayout)?.findViewById<AppCompatImageView>(R.id.edit_program_asynch)?.setOnClickListener {
            projectViewModel.selectDevice(R.id.asynchronous_check)
            findViewById<BlockShelfView>(R.id.block_shelf_view)?.findViewById<LinearLayout>(R.id.multi_industry)
                    ?.setBackgroundColor(resources.getColor(R.color.irqColor))
        }
        findViewById<View>(R.id.connectionLayout)?.findViewById<AppCompatImageView>(R.id.serial_button)?.setOnClickListener {
            projectViewModel.selectDevice(R.id.serial_mode)
            findViewById<BlockShelfView>(R.id.block_shelf_view)?.findViewById<LinearLayout>(R.id.multi_industry)
                    ?.setBackgroundColor(resources.getColor(R.color.program_mode_serial))
        }


        // Both streams are observed on the main thread because their handlers change views.
        modeSubscription = projectViewModel.modeState
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    handleModeChange(it)
                }

        statusSubscription = projectViewModel.connectionFlow
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { handleRobotStatusChanged(it) }
    }

    private fun startCommandSubscriptions() {
        projectSubscription?.dispose()
        // The navbar state is read on IO and delivered on the main thread, where handleState
        // updates the action bar.
        projectSubscription = serialConnection.observeNavbarState().ioToMainObservable()
                .subscribe({ handleState(it) }, ToastErrorHandler(context)::handle)
    }

    private fun subscribeSerialMessages() {
        serialMessageSubscription?.dispose()
        // Receives the text published by the SERIAL: branch of handleResponse and appends it to
        // the console.
        serialMessageSubscription = serialConnection.getStatusSubject().ioToMainObservable()
                .subscribe { addSerialText(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loading the projects also binds the header, the mode stream and the shelf once it
        // completes.
        loadProjects()
        // When the session is already ready, the sensor chooser opens at once.
        if (projectViewModel.isReady) {
            sensorPressed()
        }

        findViewById<AppCompatImageView>(R.id.serialMetaDataModeButton)!!.onSafeClick {
            newlineMode = !newlineMode
            if (newlineMode) {
                findViewById<AppCompatImageView>(R.id.serialMetaDataModeButton)!!.setImageResource(R.drawable.ic_serial_newline_mode)

            } else {
                findViewById<AppCompatImageView>(R.id.serialMetaDataModeButton)!!.setImageResource(R.drawable.ic_serial_nonewline_mode)


            }
            // Saves the toggle in the controller so updateNewlineIcon can restore it on the next
            // resume.
            serialConnection.setBusy(newlineMode)
        }


        findViewById<AppCompatImageView>(R.id.serialCopyText)!!.onSafeClick {

            val clipboard = ContextCompat.getSystemService(requireContext(), ClipboardManager::class.java) as ClipboardManager
            // Copies the whole console text as plain text.
            val clip = ClipData.newPlainText("SkriApp LOG", findViewById<TextView>(R.id.serial_textview)!!.text)
            clipboard.setPrimaryClip(clip)

            Snackbar.make(view, R.string.text_coppied_to_clipboard, Snackbar.LENGTH_LONG).show()
        }

        findViewById<AppCompatImageView>(R.id.serialClearText)!!.onSafeClick {
            findViewById<TextView>(R.id.serial_textview)!!.text = ""
        }
    }

    fun retryConnect() {
        // Resends only when the navbar is not NOT_READY, and always with a fresh retry handler.
        if (serialConnection.navbarStateSubject.value != RobotController.NavbarState.NOT_READY) {
            sendProgram()
        }
    }

    // Retries after timeouts: resend on the first and third attempt, ask for a retry on the second,
    // then reports a connection problem
    inner class ConnectionErrorHandler : ErrorHandler {
        /**
         * Counts handled timeouts only. It is incremented after each one, so the branches see 0,
         * 1, 2 and then 3 or more, while BLE errors leave it unchanged.
         */
        private var attempts = 0

        /**
         * Accepts the same two error types that onProgramError and onSerialError route here.
         */
        override fun canHandle(throwable: Throwable): Boolean {
            return throwable is TimeoutException || throwable is BleException
        }

        override fun handle(throwable: Throwable) {
            throwable.printStackTrace()
            handleError(throwable, false)
        }

        /**
         * Trace: the first timeout (0) resends with the handler kept, and attempts becomes 1. The
         * second (1) posts RetryEvent, giving 2. A connect then feeds a timeout at 2, which
         * resends and gives 3. The next timeout resets and reports. A BLE error ends the session
         * at once unless attempt is 2, where it is ignored. The stopped argument is not read in
         * the shown code.
         */
        fun handleError(throwable: Throwable, stopped: Boolean) {
            val attempt = attempts
            if (throwable is TimeoutException) {
                when (attempt) {
                    0, 2 -> {
                        if (sendingSerial) {
                            connectSerial(false)
                        } else {
                            sendProgram(false)
                        }
                    }
                    1 -> EventBus.getDefault().post(RetryEvent())
                    else -> {
                        serialConnection.reset()
                        val rootView = view
                        rootView?.post {
                            activity?.runOnUiThread {
                                loadingView()?.gone()
                                Snackbar.make(rootView, R.string.robot_connection_problem, Snackbar.LENGTH_LONG).show()
                            }
                        }
                    }
                }
                attempts++
            } else if (throwable is BleException && attempt != 2) {
                view?.post {
                    val rootView = view
                    if (rootView != null) {
                        activity?.runOnUiThread {
                            connectionErrorHandler = null
                            loadingView()?.gone()
                            serialConnection.reset()
                            Snackbar.make(rootView, R.string.robot_connection_problem, Snackbar.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }

        /**
         * After the RetryEvent step (attempts 2), a reconnect waits 2 seconds on the main thread
         * and then feeds a timeout, so handleError performs the third-attempt resend.
         */
        fun connected() {
            if (attempts == 2) {
                Single.just(Unit)
                        .delay(2L, TimeUnit.SECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally { handle(TimeoutException()) }
                        .subscribe()
            }
        }

        /**
         * Covers the attempts from the first handled timeout through the third-attempt resend;
         * handleRobotChange uses it to keep NOT_READY from being set during a retry.
         */
        fun isRetrying(): Boolean {
            return attempts in 1..3
        }
    }

}
