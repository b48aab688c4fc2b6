/*
 * A bottom shelf of category buttons, where a single tap toggles which category's block menu is
 * open and a double tap opens an info dialog. BlockMenuStore holds the selection: taps call
 * toggleType, and each BlockMenuEntry that blockStream emits is drawn by renderMenu into the
 * menuItems row. A long press on a menu item emits a new TreeNode on dragEvents. Buttons are
 * hidden according to the current robot type. Projects from an observable set by the caller are
 * fed to the store, and that observable is subscribed only while the view is attached.
 */
package com.garvenia.robots.screens.program.bottombar.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.blocks.TreeNode
import app.blocks3.BlockMenuStore
import com.daftmobile.Skribots.v2.R
import hardware.config.DeviceType
import hardware.config.HardwareDevice
import gesture.TapGestureDetector
import gpio.PinType
import app.info.DeviceInfo
import instruction.InstructionView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import app.blockmenu.BlockMenuEntry
import app.blockmenu.BlockMenuEntry.BlockType
import app.blockmenu.BlockMenuItem
import app.model.Project
import app.model.RobotType
import app.project.RobotApi
import it.sephiroth.android.library.uigestures.UILongPressGestureRecognizer
import it.sephiroth.android.library.uigestures.UIGestureRecognizer
import app.support.hide
import app.support.observeOnMain
import app.support.show
import tutorial.InfoDialog

/**
 * Implementing OnActionListener lets this view be handed to InstructionView.bind as the listener
 * for every menu item.
 */
class BlockShelfView constructor(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), UIGestureRecognizer.OnActionListener {

    /**
     * Created lazily on first use, which is the first tap or the subscription in onFinishInflate.
     */
    private val blockShelfViewModel by lazy { BlockMenuStore() }
    /**
     * Lazy because findViewById only finds buttons after inflateLayout has run. It is first read
     * in bindButtonGestures, and each pair ties one button to the category it toggles.
     */
    private val buttonTypePairs by lazy {
        listOf(
                findViewById<LinearLayout>(R.id.variablesButton) to BlockMenuEntry.BlockType.VARIABLES,
                findViewById<LinearLayout>(R.id.engineButton) to BlockMenuEntry.BlockType.ENGINE,
                findViewById<LinearLayout>(R.id.moveButton) to BlockMenuEntry.BlockType.MOVE,
                findViewById<LinearLayout>(R.id.controllFlowButton) to BlockMenuEntry.BlockType.CONTROL_FLOW,
                findViewById<LinearLayout>(R.id.consoleButton) to BlockMenuEntry.BlockType.SERIAL,
                findViewById<LinearLayout>(R.id.operatorButton) to BlockMenuEntry.BlockType.OPERATOR,
                findViewById<LinearLayout>(R.id.sensorButton) to BlockMenuEntry.BlockType.SENSOR,
                findViewById<LinearLayout>(R.id.ledButton) to BlockMenuEntry.BlockType.LED,
                findViewById<LinearLayout>(R.id.gripperButton) to BlockMenuEntry.BlockType.GRIPPER,
                findViewById<LinearLayout>(R.id.servoButton) to BlockMenuEntry.BlockType.SERVO,
                findViewById<LinearLayout>(R.id.analogWriteButton) to BlockMenuEntry.BlockType.GPIO_ANALOG_WRITE,
                findViewById<LinearLayout>(R.id.analogReadButton) to BlockMenuEntry.BlockType.GPIO_ANALOG_READ,
                findViewById<LinearLayout>(R.id.digitalWriteButton) to BlockMenuEntry.BlockType.GPIO_DIGITAL_WRITE,
                findViewById<LinearLayout>(R.id.digitalReadButton) to BlockMenuEntry.BlockType.GPIO_DIGITAL_READ,
                findViewById<LinearLayout>(R.id.dacWriteButton) to BlockMenuEntry.BlockType.GPIO_DAC_WRITE,
                findViewById<LinearLayout>(R.id.touchReadButton) to BlockMenuEntry.BlockType.GPIO_TOUCH_READ,
                findViewById<LinearLayout>(R.id.myBlocksButton) to BlockMenuEntry.BlockType.MY_BLOCKS,
                findViewById<LinearLayout>(R.id.deviceButton) to BlockMenuEntry.BlockType.DEVICE,
                findViewById<LinearLayout>(R.id.randomButton) to BlockType.RANDOM
        )
    }

    /**
     * Read on double tap; a button type with no entry here opens no info dialog.
     */
    private val typeToInfoMap by lazy {
        mapOf(
                BlockType.ENGINE to DeviceInfo(R.string.info_shelf_engine_tutorial_name, 0),
                BlockType.MOVE to DeviceInfo(R.string.info_shelf_move_tutorial_name, 0),
                BlockType.CONTROL_FLOW to DeviceInfo(R.string.info_shelf_control_tutorial_name, 0),
                BlockType.VARIABLES to DeviceInfo(R.string.info_shelf_variables_tutorial_name, 0),
                BlockType.OPERATOR to DeviceInfo(R.string.info_shelf_operator_tutorial_name, 0),
                BlockType.SENSOR to DeviceInfo(R.string.info_shelf_sensor_tutorial_name, 0),
                BlockType.LED to DeviceInfo(R.string.info_shelf_led_tutorial_name, 0),
                BlockType.GRIPPER to DeviceInfo(R.string.info_shelf_gripper_tutorial_name, 0),
                BlockType.MY_BLOCKS to DeviceInfo(R.string.info_shelf_my_blocks_tutorial_name, 0),
                BlockType.SERVO to DeviceInfo(R.string.info_shelf_servo_tutorial_name, 0),
                BlockType.SERIAL to DeviceInfo(R.string.info_shelf_console_tutorial_name, 0),
                BlockType.GPIO_ANALOG_WRITE to DeviceInfo(R.string.info_shelf_analog_write_tutorial_name, 0),
                BlockType.GPIO_ANALOG_READ to DeviceInfo(R.string.info_shelf_analog_read_tutorial_name, 0),
                BlockType.GPIO_DIGITAL_WRITE to DeviceInfo(R.string.info_shelf_digital_write_tutorial_name, 0),
                BlockType.GPIO_DIGITAL_READ to DeviceInfo(R.string.info_shelf_digital_read_tutorial_name, 0),
                BlockType.GPIO_DAC_WRITE to DeviceInfo(R.string.info_shelf_dac_write_tutorial_name, 0),
                BlockType.GPIO_TOUCH_READ to DeviceInfo(R.string.info_shelf_touch_read_tutorial_name, 0),
                BlockType.RANDOM to DeviceInfo(R.string.random_block_name, 0)
        )
    }

    // MARK: Rx
    private var myBlocksSubscription: Disposable? = null
    /**
     * Kept so that onAttachedToWindow can subscribe again after a detach has disposed and cleared
     * the subscription.
     */
    private var myBlocksObservable: Observable<ArrayList<Project>>? = null

    // MARK: Drag
    private val dragSubject = PublishSubject.create<TreeNode>()
    /**
     * Exposed only as an Observable, so outside code can listen but not emit. Because it is a
     * PublishSubject, subscribers see only drags that happen after they subscribe.
     */
    val dragEvents: Observable<TreeNode> = dragSubject

    init {
        // Inflating in init means the child buttons exist before onFinishInflate and before the
        // lazy lookups run.
        inflateLayout(context)
    }

    /**
     * Runs from both onFinishInflate and refresh. setOnTouchListener replaces the previous listener,
     * so repeated calls do not stack detectors.
     */
    private fun bindButtonGestures() {
        buttonTypePairs.forEach { (btn, type) ->
            val betterGestureDetector = TapGestureDetector(object : TapGestureDetector.SimpleListener() {
                override fun onSingleTap(motionEvent: MotionEvent) {
                    blockShelfViewModel.toggleType(type)
                }

                override fun onDoubleTap(motionEvent: MotionEvent) {
                    // DEVICE has no entry in the map, so double-tapping the device button shows
                    // nothing.
                    typeToInfoMap[type]?.let { InfoDialog(context, it).show() }
                }
            })

            btn.setOnTouchListener { _, event -> handleTouch(betterGestureDetector, event) }
        }
    }

    private fun forwardMyBlocks(blocks: ArrayList<Project>?) {
        // A null or empty list is dropped, so the store keeps whatever blocks it had before.
        if (!blocks.isNullOrEmpty()) {
            blockShelfViewModel.setBlocks(blocks)
        }
    }

    private fun handleTouch(betterGestureDetector: TapGestureDetector, event: MotionEvent): Boolean {
        // Returning true consumes every touch, so the detector sees the whole gesture from down to
        // up and the button gets no default click handling.
        betterGestureDetector.onTouchEvent(event)
        return true
    }

    private fun inflateLayout(context: Context) {
        // With attachToRoot set to true, the layout's views become direct children of this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.block_shelf_view, this, true)
        orientation = VERTICAL
    }

    private fun renderMenu(menu: BlockMenuEntry) {
        // Hiding keeps the old item views; they are removed only when a visible entry is next
        // rendered.
        if (menu.isHidden()) {
            findViewById<LinearLayout>(R.id.menuItems).hide()
        } else {
            findViewById<LinearLayout>(R.id.menuItems).setBackgroundColor(ContextCompat.getColor(context, menu.colorRes))
            // Clearing before adding stops items from the previous category from piling up.
            findViewById<LinearLayout>(R.id.menuItems).removeAllViews()
            menu.items.forEach { item ->
                val instructionView = InstructionView(context)
                // This view is the gesture listener, so drags on any item arrive in onGestureRecognized.
                instructionView.bind(item, this)
                findViewById<LinearLayout>(R.id.menuItems).addView(instructionView)
            }
            findViewById<LinearLayout>(R.id.menuItems).show()
        }
    }

    // MARK: - Gesture Recognizer Delegate
    override fun onGestureRecognized(recognizer: UIGestureRecognizer) {
        (recognizer.getTag() as? BlockMenuItem)?.let { item ->
            if (recognizer is UILongPressGestureRecognizer) {
                dragSubject.onNext(item.generateNode())
            }
        }
    }

    /**
     * Maps a hardware device to its shelf button, or null. For example, PIN_OPERATION with pinType
     * DAC gives dacWriteButton, a SERVO gives deviceButton, and any other type or pin type gives
     * null.
     */
    fun layoutForDevice(dev: HardwareDevice) =
            when (dev.type) {
                DeviceType.PIN_OPERATION -> {
                    when (dev.pinType) {
                        PinType.ANALOG_READ -> R.id.analogReadButton
                        PinType.ANALOG_WRITE -> R.id.analogWriteButton
                        PinType.DIGITAL_READ -> R.id.digitalReadButton
                        PinType.DIGITAL_WRITE -> R.id.digitalWriteButton
                        PinType.DAC -> R.id.dacWriteButton
                        PinType.TOUCH -> R.id.touchReadButton
                        else -> null
                    }?.let { findViewById<LinearLayout>(it) }
                }
                DeviceType.DISTANCE_SENSOR, DeviceType.LINE_SENSOR, DeviceType.SERVO -> findViewById<LinearLayout>(R.id.deviceButton)
                else -> null
            }

    // MARK: Interface
    fun resetSelection() {
        // Toggling to BlockType.NULL is how the shelf clears the selected category.
        blockShelfViewModel.toggleType(BlockType.NULL)
    }

    /**
     * Order: set visibility and rebind the buttons first, then reload the store, then clear the
     * selection so that no stale category stays open.
     */
    fun refresh() {
        updateShelfVisibility()
        bindButtonGestures()
        blockShelfViewModel.reload()
        resetSelection()
    }

    fun updateShelfVisibility() {
        // This method only ever sets buttons to GONE, apart from the device pass below, so buttons
        // hidden for an earlier robot type are not shown again here. Robot types not listed hide
        // nothing.
        when (RobotApi.Default.value.robotInfo) {
            RobotType.Skribot -> {
                findViewById<LinearLayout>(R.id.servoButton).visibility = View.GONE
            }
            RobotType.SkriController -> {
                findViewById<LinearLayout>(R.id.gripperButton).visibility = View.GONE
                findViewById<LinearLayout>(R.id.moveButton).visibility = View.GONE
            }
            RobotType.SkriControllerProto -> {
                findViewById<LinearLayout>(R.id.servoButton).visibility = View.GONE
                findViewById<LinearLayout>(R.id.moveButton).visibility = View.GONE
                findViewById<LinearLayout>(R.id.gripperButton).visibility = View.GONE
                findViewById<LinearLayout>(R.id.sensorButton).visibility = View.GONE
                findViewById<LinearLayout>(R.id.engineButton).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ledButton).visibility = View.GONE

                // Show only the buttons for devices the robot has
                RobotApi.Default.value.instructions.forEach { d ->
                    layoutForDevice(d)?.visibility = View.VISIBLE
                }
            }
            else -> {}
        }

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        updateShelfVisibility()
        bindButtonGestures()
        // Keeps the menu row at least as wide as the screen.
        findViewById<LinearLayout>(R.id.menuItems).minimumWidth = resources.displayMetrics.widthPixels
        // Skipped in the layout editor, where the store's stream is not subscribed.
        if (!isInEditMode) {
            // Every entry the store emits redraws the menu through renderMenu.
            blockShelfViewModel.blockStream().subscribe(this::renderMenu)
        }
    }

    fun setMyBlocksObservable(observable: Observable<ArrayList<Project>>) {
        // Disposing the old subscription first leaves one source feeding the store.
        myBlocksSubscription?.dispose()
        myBlocksObservable = observable
        // Delivered on the main thread because forwardMyBlocks updates the store that drives view
        // rendering.
        myBlocksSubscription = observable.observeOnMain().subscribe(this::forwardMyBlocks)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The null check prevents a second subscription when setMyBlocksObservable already
        // subscribed before the view was attached.
        if (myBlocksSubscription == null) {
            myBlocksSubscription = myBlocksObservable?.observeOnMain()?.subscribe(this::forwardMyBlocks)
        }
    }

    override fun onDetachedFromWindow() {
        myBlocksSubscription?.dispose()
        // Cleared to null so that the next attach knows to subscribe again.
        myBlocksSubscription = null
        super.onDetachedFromWindow()
    }
}
