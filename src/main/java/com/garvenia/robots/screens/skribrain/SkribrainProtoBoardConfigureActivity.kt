/*
 * Runs the screen where the user sets up a prototype board. Every connected device and single-pin
 * operation lives in `pins`, which is the repository's own list. `onCreate` wires up the GPIOBar,
 * the device list and the pin-type help symbols. Results for request codes 123 and 124 come back
 * from the hardware configuration screen and add, replace or drop device entries. Taps on the
 * GPIOBar arrive as `PinConfig` values through `gpioSubject` and become pin-operation entries. On
 * destroy, a text summary and the bar's pin modes are written back to the repository.
 */
package com.garvenia.robots.screens.skribrain

import app.ui.selection.SingleSelectAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import base.PairingHost
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.common.views.actionBar.SimpleActionBar
import com.garvenia.robots.screens.skribrain.hardware_config.HardwareConfigActivity
import app.devices.DeviceItem
import app.devices.DeviceShortViewHolder
import com.garvenia.robots.screens.tutorial.TutorialActivity
import app.editor.views.setDebouncedClickListener
import gpio.PinConfig
import gpio.GpioOperation
import gpio.PinType
import gpio.ProtoboardInfoDialog
import hardware.config.DeviceType
import hardware.config.HardwareDevice
import app.project.RobotApi
import io.reactivex.subjects.PublishSubject

class SkribrainProtoBoardConfigureActivity : PairingHost() {

    companion object {
        /**
         * Opens this screen for a result with request code 168. When `act` is null nothing is
         * started, and the fade-in transition is skipped too, because `act?.` does nothing on
         * null.
         */
        fun start(act: Activity?) {
            if (act != null) {
                val i = Intent(act, SkribrainProtoBoardConfigureActivity::class.java)
                act.startActivityForResult(i, 168)
            }
            act?.overridePendingTransition(R.anim.fade_in, 0)

        }
    }


    /**
     * Fetched lazily, but `pins` is initialised from `repository.instructions` when the activity
     * is constructed, so this is resolved at construction time.
     */
    private val repository: RobotApi by lazy {
        RobotApi.Default.get()
    }

    /**
     * Reused on every refresh. Each `bind()` call builds a new adapter from the current `pins`,
     * using this view-holder factory.
     */
    private val deviceListBinder by lazy {
        DeviceListBinder(DeviceShortViewHolder.factory())
    }


    // Shares the repository's list, so changes made here are seen by the repository
    private var pins: MutableList<HardwareDevice> = repository.instructions
    /**
     * Handed to the GPIOBar as `gpioSetSubject` in `onCreate`. Every `PinConfig` the bar emits is
     * routed to `onGpioOperation`.
     */
    private val gpioSubject: PublishSubject<PinConfig> = PublishSubject.create()


    /**
     * Shows the left action-bar button and sends its clicks to `onActionBarButtonClicked`.
     */
    override fun setupActionBar() {
        super.setupActionBar()
        findViewById<SimpleActionBar>(R.id.action_bar)?.apply {
            setButtonClickListener(::onActionBarButtonClicked)
            setLeftButtonVisible(true)
            setTitle(R.string.Skribrain)
        }
    }

    /**
     * Edits the first entry whose type and id match the tapped list item. If nothing matches, the
     * `[0]` access throws. The item's `colorId` is copied into `sequenceNumber` before the editor
     * opens.
     */
    private fun editHardware(item: DeviceItem) {
        val hardwareDevice =
            pins.filter { it.type == item.type && it.id == item.id }[0]
        hardwareDevice.sequenceNumber = item.colorId
        HardwareConfigActivity.startForEdit(this, hardwareDevice)
    }

    /**
     * Wires six symbol/description pairs to their pin types. Tapping the main layout clears the
     * bar's help-mode highlighting, but only while help mode is on. It then resets the help text
     * to the plain prompt, with no pin type after it.
     */
    fun bindPinSymbols() {
        bindPinType(
            findViewById(R.id.analog_read_symbol),
            findViewById(R.id.analog_read_description),
            PinType.ANALOG_READ
        )

        bindPinType(findViewById(R.id.analog_write_symbol), findViewById(R.id.analog_write_description), PinType.ANALOG_WRITE)
        bindPinType(findViewById(R.id.digital_read_symbol), findViewById(R.id.digital_read_description), PinType.DIGITAL_READ)
        bindPinType(findViewById(R.id.digital_write_symbol), findViewById(R.id.digital_write_description), PinType.DIGITAL_WRITE)
        bindPinType(findViewById(R.id.dac_write_symbol), findViewById(R.id.dac_write_description), PinType.DAC)
        bindPinType(findViewById(R.id.touch_read_symbol), findViewById(R.id.touch_read_description), PinType.TOUCH)

        findViewById<ConstraintLayout>(R.id.main_skribrain_layout).setDebouncedClickListener {
            if (findViewById<GPIOBar>(R.id.gpio_bar).barInHelpMode)
                findViewById<GPIOBar>(R.id.gpio_bar).clearUnavailablePins()
            findViewById<AppCompatTextView>(R.id.help_text).text =
                applicationContext.getString(R.string.Where_to_connect_proto)
        }
    }

    /**
     * Builds "H ", then each entry's `toString()` with no separator, then a newline. For example,
     * two entries printing "x" and "y" give "H xy\n", and an empty list gives "H \n".
     */
    fun pinsSummary(): String {
        var summary = "H "
        for (pin in pins)
            summary += pin
        summary += "\n"
        return summary
    }


    /**
     * Handles only request codes 123 and 124, and only when `data` is non-null and the result is
     * `RESULT_OK`. Missing id, type or color extras fall back to 0, '0' and 0. Missing `used_gpio`
     * or `user_name` extras throw at the `!!`. The superclass is called in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 123 || requestCode == 124) {
            if (data != null) {
                val editMode = data.getBooleanExtra("edit-mode", false)
                val deviceId = data.getIntExtra("device-id", 0)
                val deviceType = data.getCharExtra("device-type", '0')
                val gpio = data.getIntArrayExtra("used_gpio")
                val colorId = data.getIntExtra("color_id", 0)
                val userName = data.getStringExtra("user_name")

                if (resultCode == Activity.RESULT_OK) {
                    when (requestCode) {
                        // Code 123 appends a new device entry built from the returned type code,
                        // id, gpio pins, color and name.
                        123 -> {
                            pins.add(
                                HardwareDevice(HardwareDevice.typeFromCode(deviceType), deviceId)
                            )
                            pins.last().configure()
                            pins.last().pinValues = HardwareDevice.toIntegerArray(gpio!!)
                            pins.last().sequenceNumber = colorId
                            pins.last().userDeviceName = userName!!
                        }
                        // Code 124 first removes the first entry with the same id and type, and
                        // throws if there is none. It adds a rebuilt entry only when `edit-mode`
                        // is false. When `edit-mode` is true, the entry is only removed.
                        124 -> {
                            val device =
                                pins.filter {
                                    it.id == deviceId && it.type == HardwareDevice.typeFromCode(
                                        deviceType
                                    )
                                }[0]
                            pins.remove(device)
                            if (!editMode) {
                                pins.add(
                                    HardwareDevice(
                                        HardwareDevice.typeFromCode(deviceType),
                                        deviceId
                                    )
                                )
                                pins.last().configure()
                                pins.last().pinValues = HardwareDevice.toIntegerArray(gpio!!)
                                pins.last().sequenceNumber = colorId
                                pins.last().userDeviceName = userName!!
                            }
                        }
                    }
                    // Both views are refreshed because `pins` changed. The device list skips
                    // pin-operation entries.
                    findViewById<GPIOBar>(R.id.gpio_bar).setDevices(pins)
                    deviceListBinder.bind()
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * `setContentView` must come first, because every `findViewById` below depends on it. The bar
     * gets its devices and its subject before the subscription starts, and the tutorial is shown
     * last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_skribrain_proto_configure)
        findViewById<AppCompatImageView>(R.id.info_button)?.setOnClickListener(::showProtoboardInfo)
        findViewById<VectorCompatTextView>(R.id.add_device_button)?.setDebouncedClickListener {
            HardwareConfigActivity.startNew(this)
        }
        bindPinSymbols()
        deviceListBinder.bind()
        findViewById<GPIOBar>(R.id.gpio_bar).setDevices(pins)
        findViewById<GPIOBar>(R.id.gpio_bar).setTouchResponse(GpioOperation.GPIO_SET)
        findViewById<GPIOBar>(R.id.gpio_bar).gpioSetSubject = gpioSubject
        gpioSubject.subscribe(::onGpioOperation)

        TutorialActivity.showPinConfigTutorial(this)
    }

    private fun showProtoboardInfo(view: View) {
        ProtoboardInfoDialog(this).show()
    }

    /**
     * For a non-empty pin type, an edit first removes the first entry whose first pin value is
     * this pin; that step throws if there is none. A new PIN_OPERATION entry is then appended. For
     * example, setting pin 4 to DIGITAL_READ appends an entry with `pinValues[0] = 4` and `pinType
     * = DIGITAL_READ`. Neither view is refreshed here.
     */
    private fun onGpioOperation(operation: PinConfig) {
        val pin = operation.pin
        if (operation.pinType == PinType.EMPTY) {
            // Matches on the first pin value of every entry, including configured devices. Clearing
            // a pin that holds nothing removes nothing.
            val singleDevice = pins.filter { it.pinValues[0] == pin }
            singleDevice.firstOrNull()?.let { pins.remove(it) }
        } else {
            if (operation.isEdit()) {
                val singleDevice = pins.filter { it.pinValues[0] == pin }
                pins.remove(singleDevice[0])
            }

            pins.add(HardwareDevice(DeviceType.PIN_OPERATION, repository.getBleType('A')))
            pins.last().configure()
            pins.last().pinValues[0] = operation.pin
            pins.last().pinType = operation.pinType
        }
    }


    /**
     * The summary is taken from `pins` and stored before `reset()` runs. The bar's pin modes are
     * assigned after `reset()`, so that assignment is what `pinTypes` holds afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        repository.currentState.update(pinsSummary())
        repository.reset()
        repository.pinTypes = findViewById<GPIOBar>(R.id.gpio_bar).pinModes
    }

    /**
     * Returns the same list object as `pins`, typed as read-only. `DeviceListBinder` reads it.
     */
    fun getPins(): List<HardwareDevice> {
        return pins
    }

    /**
     * Gives the localised name for each of the six selectable pin types. Any other type, such as
     * EMPTY, gets the `R.string.empty` text.
     */
    fun pinTypeName(type: PinType): String {
        return when (type) {
            PinType.ANALOG_READ -> applicationContext.getString(R.string.analog_read)
            PinType.ANALOG_WRITE -> applicationContext.getString(R.string.analog_write)
            PinType.DIGITAL_READ -> applicationContext.getString(R.string.digital_read)
            PinType.DIGITAL_WRITE -> applicationContext.getString(R.string.digital_write)
            PinType.DAC -> applicationContext.getString(R.string.dac_write)
            PinType.TOUCH -> applicationContext.getString(R.string.touch_read)
            else -> applicationContext.getString(R.string.empty)
        }
    }

    /**
     * The symbol and the description get identical handlers. Each one puts the GPIOBar into help
     * mode for `pinType` and sets the help text to the prompt, a space and the type's name. For
     * DAC, that is the prompt followed by the `dac_write` string.
     */
    fun bindPinType(symbol: View, description: View, pinType: PinType) {
        symbol.setDebouncedClickListener {
            findViewById<GPIOBar>(R.id.gpio_bar).enterHelpMode(pinType)
            findViewById<AppCompatTextView>(R.id.help_text).text =
                applicationContext.getString(R.string.Where_to_connect_proto) + " " + pinTypeName(
                    pinType
                )
        }

        description.setDebouncedClickListener {
            findViewById<GPIOBar>(R.id.gpio_bar).enterHelpMode(pinType)
            findViewById<AppCompatTextView>(R.id.help_text).text =
                applicationContext.getString(R.string.Where_to_connect_proto) + " " + pinTypeName(
                    pinType
                )
        }

    }


    /**
     * Declared `inner` so it can reach the activity's `findViewById`, `getPins` and
     * `editHardware`.
     */
    inner class DeviceListBinder(private val viewHolderFactory: SingleSelectAdapter.ViewHolderFactory<DeviceItem>) {

        /**
         * Collects one `DeviceItem` per entry that is not a PIN_OPERATION, so pin operations never
         * appear in the list. It then replaces the RecyclerView's adapter. Selecting an item calls
         * `editHardware`.
         */
        fun bind() {
            val deviceItems = mutableListOf<DeviceItem>()
            for (device in getPins()) {
                if (device.type != DeviceType.PIN_OPERATION)
                    deviceItems.add(
                        DeviceItem(
                            device.type,
                            device.sequenceNumber,
                            device.id,
                            device.userDeviceName
                        )
                    )
            }

            findViewById<RecyclerView>(R.id.devices_recycler).adapter =
                SingleSelectAdapter(
                    deviceItems,
                    null,
                    this@SkribrainProtoBoardConfigureActivity::editHardware,
                    viewHolderFactory
                )
        }
    }

}
