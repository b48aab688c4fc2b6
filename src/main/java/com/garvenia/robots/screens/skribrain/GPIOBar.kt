/*
 * Draws a row of 16 GPIO pin slots and turns taps on them into pin configuration events. pinModes
 * holds one state per slot at the same index as pinNumbers, and the slot images and labels are
 * children of gpioBarRow1 at fixed offsets from that index. setDevices rebuilds the states from a
 * device list, and enterHelpMode and clearUnavailablePins mark and unmark the free pins that
 * cannot host a chosen function. Taps are handled according to touchResponse: they either assign a
 * pin type and publish a PinConfig to gpioSetSubject, or report a pin to gpioReturnSubject.
 */
package com.garvenia.robots.screens.skribrain

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.daftmobile.Skribots.v2.R
import gpio.GpioOperation
import gpio.GpioTypeDialog
import gpio.PinConfig
import gpio.PinType
import hardware.config.DeviceType
import hardware.config.HardwareDevice
import io.reactivex.subjects.PublishSubject

class GPIOBar(context: Context, attrs: AttributeSet?): FrameLayout(context, attrs) {
    private val inflatedBar = inflateBar()
    /**
     * The order of this array sets the slot order, for example pin 25 is slot index 5; every pin
     * passed to the methods below must be in it, otherwise indexOf gives -1 and the array or child
     * lookup fails.
     */
    val pinNumbers: Array<Int> = arrayOf(39, 36, 34, 33, 32, 25, 26, 19, 18, 17, 16, 15, 13, 12, 5, 2)
    var pinModes: Array<PinType> = Array(16){
        PinType.EMPTY
    }
    /**
     * This selects which branch onTouchEvent takes; the default is GPIO_SET.
     */
    private var touchResponse = GpioOperation.GPIO_SET
    var gpioSetSubject: PublishSubject<PinConfig>? = null
    var gpioReturnSubject: PublishSubject<Int>? = null
    /**
     * This drawable id is shown on a slot claimed in RETURN_GPIO mode.
     */
    var returnGPIOImage: Int = 0

    var barInHelpMode = false
    var helpModeType = PinType.DIGITAL_READ

    companion object {
        /**
         * Lists the pins that support each function, for use by enterHelpMode; EMPTY, ALL and the
         * blocked or unavailable types get an empty array.
         */
        fun getPinsForFunction(type: PinType): Array<Int> {
            return when(type){
                PinType.DIGITAL_READ -> arrayOf(39, 36, 34, 33, 32, 25, 26, 19, 18, 17, 16, 15, 13, 12, 5, 2)
                PinType.DIGITAL_WRITE -> arrayOf(33, 32, 25, 26, 19, 18, 17, 16, 15, 13, 12, 5, 2)
                PinType.ANALOG_READ -> arrayOf(39, 36, 34, 33, 32)
                PinType.ANALOG_WRITE -> arrayOf(33, 32, 25, 26, 19, 18, 17, 16, 15, 13, 12, 5, 2)
                PinType.DAC -> arrayOf(25, 26)
                PinType.TOUCH -> arrayOf(33, 32, 15, 13)
                else -> arrayOf()
            }
        }
    }

    init {
        addView(inflateBar())
    }

    private fun inflateBar(): View {
        val gpioBar = LayoutInflater.from(context).inflate(R.layout.gpio_bar_with_buttons, this, false)
        return gpioBar
    }

    fun setReturnSubject(subject: PublishSubject<Int>?) {
        gpioReturnSubject = subject
    }

    fun setSetGPIOSubject(subject: PublishSubject<PinConfig>?) {
        gpioSetSubject = subject
    }

    fun setTouchResponse(_touch_respone: GpioOperation) {
        touchResponse = _touch_respone
    }

    fun getFunctionIcon(function: PinType): Int {
        return when(function){
            PinType.ANALOG_READ -> R.drawable.ic_gpio_type_analog_read
            PinType.ANALOG_WRITE -> R.drawable.ic_gpio_type_analog_write
            PinType.DIGITAL_READ -> R.drawable.ic_gpio_type_digital_read
            PinType.DIGITAL_WRITE -> R.drawable.ic_gpio_type_digital_write
            PinType.DAC -> R.drawable.ic_gpio_type_dac_write
            PinType.TOUCH -> R.drawable.ic_gpio_type_touch_read
            PinType.EMPTY -> R.drawable.ic_gpio_type_empty
            PinType.BLOCKED_BY_HARDWARE -> R.drawable.ic_gpio_type_blocked_by_hardware
            PinType.UNAVAILABLE -> R.drawable.ic_gpio_type_unavailable
            PinType.ALL -> R.drawable.ic_gpio_type_empty
        }
    }

    /**
     * All slots are reset to EMPTY first. A PIN_OPERATION device then sets its type on its first
     * pin only. Any other device blocks each of its pins and shows the indicator icon chosen by
     * its sequenceNumber.
     */
    fun setDevices(deviceList: MutableList<HardwareDevice>){
        pinNumbers.forEach {
            setPinFunction(it, PinType.EMPTY)
        }
        pinModes = Array(16){
            PinType.EMPTY
        }

        deviceList.forEach { device ->
            if (device.type==DeviceType.PIN_OPERATION) {
                pinModes[pinNumbers.indexOf(device.pinValues[0])] = device.pinType
                setPinFunction(device.pinValues[0], device.pinType)
            } else {
                device.pinValues.forEach { pin ->
                    pinModes[pinNumbers.indexOf(pin)] = PinType.BLOCKED_BY_HARDWARE
                    setPinIcon(pin, HardwareDevice.indicatorIcons[device.sequenceNumber])
                }
            }
        }
    }


    fun clearUnavailablePins(){
        pinModes.forEachIndexed{
            index, pinType ->
            if (pinType == PinType.UNAVAILABLE){
                setPinFunction(pinNumbers[index], PinType.EMPTY)
            }
        }
        barInHelpMode = false
    }

    /**
     * Child 0 of the row is skipped, so slot i uses child i+1; for example pin 2 at index 15 is
     * child 16.
     */
    fun setPinIcon(pin: Int, icon: Int) {
        (findViewById<ConstraintLayout>(R.id.gpioBarRow1).getChildAt(pinNumbers.indexOf(pin)+1) as AppCompatImageView).setImageResource(icon)
    }

    fun setPinFunction(pin: Int, function: PinType) {
        pinModes[pinNumbers.indexOf(pin)] = function
        (findViewById<ConstraintLayout>(R.id.gpioBarRow1).getChildAt(pinNumbers.indexOf(pin)+1) as AppCompatImageView).setImageResource(
            getFunctionIcon(function)
        )
    }

    /**
     * Only EMPTY slots count, so pins marked UNAVAILABLE by help mode are not free.
     */
    fun getFreePins(): Int {
        var freePins = 0

        pinModes.forEachIndexed { index, pinType ->
            if (pinType == PinType.EMPTY) freePins++
        }

        return freePins
    }

    /**
     * Labels follow the 16 icons, so slot i uses child i+17; for example pin 2 is child 32.
     */
    fun setPinLabel(pin: Int, text: String) {
        (findViewById<ConstraintLayout>(R.id.gpioBarRow1).getChildAt(pinNumbers.indexOf(pin)+17) as AppCompatTextView).text = text
    }

    /**
     * Only free slots (EMPTY or UNAVAILABLE) are changed, and assigned or blocked pins keep their
     * state. For example, with DAC every free pin except 25 and 26 becomes UNAVAILABLE.
     */
    fun enterHelpMode(type: PinType){
        val pinsForFunction = getPinsForFunction(type)
        pinModes.forEachIndexed { index, pinType ->
            if (pinType == PinType.EMPTY || pinType == PinType.UNAVAILABLE) {
                if (pinsForFunction.indexOf(pinNumbers[index]) != -1) {
                    setPinFunction(pinNumbers[index], PinType.EMPTY)
                }else {
                    setPinFunction(pinNumbers[index], PinType.UNAVAILABLE)
                }
            }
        }
        barInHelpMode = true
        helpModeType = type
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_DOWN triggers an action. Returning true consumes every event so the rest of
        // the gesture stays with this view.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            when (touchResponse) {
                GpioOperation.GPIO_SET -> {
                    // The width is split into 16 equal slots; for example, with width 800 and x
                    // 130, 16*130/800 gives 2.6, which becomes slot 2, pin 34.
                    val selectedPin = (pinNumbers.size * event.x / width).toInt()

                    if (barInHelpMode) {
                        // In help mode a tap only fills an EMPTY slot with helpModeType, and the
                        // config is published with false as its third argument.
                        if (pinModes[selectedPin] == PinType.EMPTY) {
                            setPinFunction(pinNumbers[selectedPin], helpModeType)
                            val config = PinConfig(helpModeType, pinNumbers[selectedPin], false)
                            gpioSetSubject?.onNext(config)
                        }
                    } else {
                        if (pinModes[selectedPin] != PinType.BLOCKED_BY_HARDWARE) {
                            // The config is built before setPinFunction changes pinModes, so its
                            // third argument still says whether the pin had a function before this
                            // choice.
                            val dialog = GpioTypeDialog(context, pinNumbers[selectedPin]) { pinType ->
                                val gpioConfig = PinConfig(pinType, pinNumbers[selectedPin], pinModes[selectedPin] != PinType.EMPTY)
                                setPinFunction(pinNumbers[selectedPin], pinType)
                                gpioSetSubject?.onNext(gpioConfig)
                                pinModes[selectedPin] = pinType
                            }
                            dialog.show()
                        }
                    }

                }

                // A tap on a free slot claims it: the slot shows returnGPIOImage, is blocked, and
                // its pin number is emitted. A tap on an UNAVAILABLE slot emits 0, and any other
                // slot emits the negated pin, for example -25.
                GpioOperation.RETURN_GPIO -> {
                    val selectedPin = (pinNumbers.size * event.x / width).toInt()
                    if (pinModes[selectedPin] == PinType.EMPTY) {
                            setPinIcon(pinNumbers[selectedPin], returnGPIOImage)
                            pinModes[selectedPin] = PinType.BLOCKED_BY_HARDWARE
                            gpioReturnSubject?.onNext(pinNumbers[selectedPin])
                    } else if (pinModes[selectedPin] == PinType.UNAVAILABLE) {
                        gpioReturnSubject?.onNext(0)
                    } else {
                        gpioReturnSubject?.onNext(-1 * pinNumbers[selectedPin])
                    }
                }
            }
        }
        return true
    }


}
