/*
 * Lets the user assign a GPIO pin to each signal of the activity's new_device, one signal at a
 * time. Taps on gpio_bar arrive as integers through pinSubject. onPinSelected stores them in
 * device.pinValues at the selectedPin index, relabels the bar and moves on to the next signal
 * until every signal has a pin. The tab group lets the user jump back to any signal through
 * onPageChanged. onAttach must run before onViewCreated, which reads the bound activity and
 * device. Request code 124 means an existing device is being edited; otherwise the device gets a
 * new sequence number from nextFreePinIndex.
 */
package hardware.config

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.editor.views.setDebouncedClickListener
import com.daftmobile.Skribots.v2.R
import com.google.android.material.snackbar.Snackbar
import com.garvenia.robots.screens.skribrain.hardware_config.HardwareConfigActivity
import gpio.GpioOperation
import gpio.PinType
import kotlinx.android.synthetic.main.fragment_hardware_config_pin_config.*
import io.reactivex.subjects.PublishSubject

class PinConfigFragment : Fragment() {

    private lateinit var hardwareConfigActivity: HardwareConfigActivity
    private lateinit var device: HardwareDevice

    /**
     * Counter used only while drawing an edited device's existing pins; it is reset to 0
     * afterwards.
     */
    private var drawnPinCount = 0
    /**
     * Index into signalNames, pinValues and pins for the signal currently being assigned.
     */
    private var selectedPin = 0
    /**
     * Once true, later picks only change the current signal instead of auto-advancing.
     */
    private var allPinsSet = false

    /**
     * The GPIO bar pushes tapped pin results into this subject; values emitted before the
     * subscription in onViewCreated are not delivered.
     */
    private val pinSubject = PublishSubject.create<Int>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HardwareConfigActivity) {
            hardwareConfigActivity = context
        } else throw IllegalStateException("Provided activity is not a HardwareConfigActivity")
        device = hardwareConfigActivity.new_device
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_hardware_config_pin_config, container, false)
    }

    private fun onPageChanged(name : String) {
        // Maps the tab name back to its signal index.
        selectedPin = device.signalNames.indexOf(name)
        refreshPinView()
    }

    private fun refreshPinView() {
        // Shows the signal name with its 1-based position, e.g. index 0 gives "(1)".
        pin_label.text = "${context?.resources?.getString(R.string.set_pin_for)} " + "${device.signalNames[selectedPin]}" + "(${selectedPin + 1})"
        pin_radio_group.checkTabAt(selectedPin)

        // Highlights on the bar the pins allowed for the current signal.
        gpio_bar.enterHelpMode(device.pins[selectedPin])

        if (gpio_bar.getFreePins() == 0) Snackbar.make(requireView(), "No pins available for this hardware!", Snackbar.LENGTH_LONG).show()

    }

    @SuppressLint("SetTextI18n")
    private fun onPinSelected(integer: Int) {
        when {
            // A negative value encodes an occupied pin, so -4 reports pin 4.
            integer < 0 -> error_text.text = "Pin ${-integer} is occupied please use another one."
            integer == 0 -> error_text.text = "This pin do not support functionality neccesary for this device."
            else -> {
                error_text.text = " "

                // A nonzero stored value means this signal already had a pin, so that pin's
                // function and label are cleared before the new one is recorded.
                if (device.pinValues[selectedPin] != 0) {
                    gpio_bar?.setPinFunction(device.pinValues[selectedPin], PinType.EMPTY)
                    gpio_bar?.setPinLabel(device.pinValues[selectedPin], " ")
                }
                gpio_bar?.setPinLabel(integer, "${selectedPin + 1}")
                device.pinValues[selectedPin] = integer

                // With 3 signals, a pick at index 2 advances to 3, which is clamped back to 2; the
                // accept button is then enabled and auto-advance stops.
                if (!allPinsSet) {
                    selectedPin++
                    if(selectedPin > device.pinValues.size - 1) {
                        selectedPin = device.pinValues.size - 1
                        deviceAcceptButton.alpha = 1f
                        allPinsSet = true
                    }
                    refreshPinView()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pin_radio_group.setTabs(device.signalNames.toList(), device.signalNames.first())

        // Icon choice defaults to the new device's next free slot and is replaced by the stored
        // sequence number when editing.
        var returnGPIOImage = HardwareDevice.indicatorIcons[nextFreePinIndex()]


        // Editing an existing device: show its pins and allow removal
        if (hardwareConfigActivity.requestCode == 124) {
            deviceRemoveButton.visibility = View.VISIBLE
            deviceAcceptButton.alpha = 1f

            // Labels each already-assigned pin with its 1-based signal order.
            device.pinValues.forEach {
                gpio_bar?.setPinLabel(it, "${drawnPinCount + 1}")
                drawnPinCount++
            }
            drawnPinCount = 0
            returnGPIOImage = HardwareDevice.indicatorIcons[device.sequenceNumber]
        } else {
            // A new device claims the lowest free sequence number here, before any pin is chosen.
            device.sequenceNumber = this.nextFreePinIndex()
        }


        device_config_help_button.setDebouncedClickListener {
            ProtoboardInfoDialog(
                context = requireContext(),
                textResId = device.descriptionResId,
                imageResId = device.tutorialImageResId,
                deviceTag = getString(device.nameResId)

            ).show()
        }

        deviceAcceptButton.setDebouncedClickListener {
            // Zero marks an unassigned signal, so the device can only be finished once every entry
            // holds a pin.
            if (device.pinValues.contains(0)) {
                error_text.text = "Some of the pins are not configured please finish the setup."
            } else {
                hardwareConfigActivity.finishWithNew()
            }
        }

        deviceRemoveButton.setDebouncedClickListener {
            hardwareConfigActivity.finishWithEdit()
        }

        pin_label.text= "${context?.resources?.getString(R.string.set_pin_for)} " + "${device.signalNames[drawnPinCount]}" + "(${drawnPinCount + 1})"

        // The bar is given all configured devices so it can tell which pins are already in use.
        gpio_bar?.setDevices(hardwareConfigActivity.deviceRepository.instructions)
        gpio_bar?.setTouchResponse(GpioOperation.RETURN_GPIO)
        gpio_bar?.gpioReturnSubject = pinSubject
        gpio_bar?.returnGPIOImage = returnGPIOImage

        pin_radio_group.tabChangeListener = ::onPageChanged

        refreshPinView()
        // Picks only start arriving after the first refreshPinView has set up the help mode for
        // signal 0.
        pinSubject.subscribe { onPinSelected(it) }

        // The tutorial dialog is only shown automatically when the device's name is not yet among
        // the dialog's recorded tags.
        if (!ProtoboardInfoDialog.tags.contains(getString(device.nameResId))) {
            ProtoboardInfoDialog(requireContext(), R.string.device_dialog_tutorial, device.tutorialImageResId, getString(device.nameResId)).show()
        }
    }

    // Lowest sequence number not taken by a device other than a pin operation
    fun nextFreePinIndex() : Int {
        // Devices with type PIN_OPERATION are left out, so their sequence numbers never block a
        // slot.
        val devices = hardwareConfigActivity.deviceRepository.instructions.filter { it.type != DeviceType.PIN_OPERATION }
        if(devices.isEmpty()) return 0
        var comparator = 0
        devices
                .sortedWith(FreePinComparator())
                .forEach {
                    // Walks the sorted numbers against 0, 1, 2, …; for 0, 1, 3 the first mismatch
                    // returns 2.
                    if(it.sequenceNumber != comparator) return comparator
                    comparator++
                }
        // With no gap, e.g. 0, 1, 2, the result is the highest number plus one, which is 3.
        return hardwareConfigActivity.deviceRepository.instructions.filter { it.type != DeviceType.PIN_OPERATION }.sortedWith(PinIndexComparator()).last().sequenceNumber + 1
    }

    class PinIndexComparator : Comparator<HardwareDevice> {
        override fun compare(o1: HardwareDevice, o2: HardwareDevice): Int {
            return compareValues(o1.sequenceNumber, o2.sequenceNumber)
        }
    }

    class FreePinComparator : Comparator<HardwareDevice> {
        override fun compare(o1: HardwareDevice, o2: HardwareDevice): Int {
            return compareValues(o1.sequenceNumber, o2.sequenceNumber)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
