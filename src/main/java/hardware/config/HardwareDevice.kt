/*
 * Describes one configured hardware device and turns it into text. The companion holds shared
 * resource tables and the two-way mapping between DeviceType and a one-character code. configure()
 * fills the type-specific resources, signal names and pin kinds, plus one zeroed pinValues entry
 * per signal. toString and toDisplayString then join the code, id and pin values into
 * space-separated strings. The property initializers after the init block reset what init's
 * configure() set, so configure() must be called again after construction before pins,
 * signalNames, typeCode or pinValues are read; equality depends only on type, id and user name.
 */
package hardware.config

import com.daftmobile.Skribots.v2.R
import gpio.PinType

class HardwareDevice(val type: DeviceType, var id: Int = 0, var userDeviceName: String = "") {

    companion object {
        private val hardwareIndicatorIcons = arrayOf(
            R.drawable.ic_hardware_indicatro_5,
            R.drawable.ic_hardware_indicatro_1,
            R.drawable.ic_hardware_indicatro_2,
            R.drawable.ic_hardware_indicatro_3,
            R.drawable.ic_hardware_indicatro_4,
            R.drawable.ic_hardware_indicatro_6,
            R.drawable.ic_hardware_indicatro_7,
            R.drawable.ic_hardware_indicatro_8,
            R.drawable.ic_hardware_indicatro_9,
            R.drawable.ic_hardware_indicatro_10,
            R.drawable.ic_hardware_indicatro_11,
            R.drawable.ic_hardware_indicatro_12,
            R.drawable.ic_hardware_indicatro_13,
            R.drawable.ic_hardware_indicatro_14,
            R.drawable.ic_hardware_indicatro_15
        )

        private val hardwareColors = arrayOf(
            R.color.hardware1,
            R.color.hardware2,
            R.color.hardware3,
            R.color.hardware4,
            R.color.hardware5,
            R.color.hardware6,
            R.color.hardware7,
            R.color.hardware8,
            R.color.hardware9,
            R.color.hardware10,
            R.color.hardware11,
            R.color.hardware12,
            R.color.hardware13,
            R.color.hardware14,
            R.color.hardware15,
            R.color.hardware16
        )

        /**
         * Returns the companion's own array rather than a copy, so a write through it changes the
         * table for every caller.
         */
        val colorIds: Array<Int>
            get() = hardwareColors

        val indicatorIcons: Array<Int>
            get() = hardwareIndicatorIcons

        // The forms other callers use: the device colours, and codeForType.
        fun colorResources() = colorIds
        val backgroundResIds get() = colorIds
        fun codeFromType(type: DeviceType) = codeForType(type)

        /**
         * Inverse of codeForType; any unknown character, for example 'X', falls back to
         * PIN_OPERATION.
         */
        fun typeFromCode(typeTag: Char): DeviceType {
            return when (typeTag) {
                'L' -> DeviceType.LINE_SENSOR
                'A' -> DeviceType.PIN_OPERATION
                'S' -> DeviceType.SERVO
                'D' -> DeviceType.DISTANCE_SENSOR
                else -> DeviceType.PIN_OPERATION
            }
        }

        /**
         * Boxes the values into a new Array<Int> in the same order; an empty IntArray gives an
         * empty array. Each plus copies the array built so far.
         */
        fun toIntegerArray(ints: IntArray): Array<Int> {
            var integers = arrayOf<Int>()
            for (i in ints) {
                integers = integers.plus(i)
            }
            return integers
        }

        /**
         * Example: DISTANCE_SENSOR gives 'D', which typeFromCode turns back into DISTANCE_SENSOR.
         */
        fun codeForType(type: DeviceType): Char {
            return when (type) {
                DeviceType.LINE_SENSOR -> 'L'
                DeviceType.SERVO -> 'S'
                DeviceType.DISTANCE_SENSOR -> 'D'
                DeviceType.PIN_OPERATION -> 'A'
                else -> 'A'
            }
        }
    }

    /**
     * Written into the non-PIN_OPERATION form of toString, after the pin values.
     */
    var sequenceNumber = 0
    var iconResId: Int = 0
        private set
    var nameResId: Int = 0
        private set
    var tutorialImageResId: Int = 0
        private set
    var descriptionResId: Int = 0
        private set

    var menuIconResId: Int = 0
        private set

    // Runs before the initializers below, which then reset the values set here
    init {
        configure()
    }

    var typeCode: Char = '0'
        private set

    var displayCode: Char = '0'
        private set

    var signalNames: Array<String> = arrayOf()
        private set
    private var firmwareVersion: String = ""
    var pins: Array<PinType> = arrayOf()
        private set
    var pinValues = arrayOf<Int>()
    var pinType = PinType.EMPTY

    /**
     * The pinType argument is only used by PIN_OPERATION; the line sensor and servo branches take
     * pinType from their own first pin, and DISTANCE_SENSOR leaves it unchanged.
     */
    fun configure(pinType: PinType = PinType.EMPTY) {
        when (type) {
            DeviceType.LINE_SENSOR -> {
                iconResId = R.drawable.ic_id_sensor_line
                tutorialImageResId = R.drawable.ic_line_sensor_tutorial
                nameResId = R.string.sensor_name_line
                signalNames = arrayOf("LINE")
                firmwareVersion = "3.3"
                menuIconResId = R.drawable.device_menu_line

                pins = arrayOf(PinType.ANALOG_READ)
                descriptionResId = R.string.empty
                typeCode = 'L'
                // displayCode 'A' sends this device down the pin-type form of toDisplayString,
                // unlike DISTANCE_SENSOR's 'D'.
                displayCode = 'A'
                this.pinType = pins[0]


            }
            DeviceType.SERVO -> {
                iconResId = R.drawable.ic_id_sensor_servo
                tutorialImageResId = R.drawable.ic_servo_tutorial
                nameResId = R.string.info_shelf_servo_tutorial_name
                signalNames = arrayOf("SIGNAL")
                firmwareVersion = "3.3"
                menuIconResId = R.drawable.device_servo_menu

                pins = arrayOf(PinType.ANALOG_WRITE)
                descriptionResId = R.string.empty
                typeCode = 'S'
                displayCode = 'A'
                this.pinType = pins[0]
            }

            DeviceType.PIN_OPERATION -> {
                iconResId = R.drawable.ic_gpio_type_digital_write
                tutorialImageResId = R.drawable.ic_display_image
                nameResId = R.string.pin_int_type_info
                signalNames = arrayOf("GPIO")
                firmwareVersion = "3.3"
                pins = arrayOf()
                descriptionResId = R.string.empty
                typeCode = 'A'
                displayCode = 'A'
                this.pinType = pinType
            }
            DeviceType.DISTANCE_SENSOR -> {
                iconResId = R.drawable.ic_id_sensor_distance
                tutorialImageResId = R.drawable.ic_distance_sensor_tutorial
                nameResId = R.string.distance
                signalNames = arrayOf("ECHO", "TRIG")
                firmwareVersion = "3.3"
                menuIconResId = R.drawable.device_menu_distance

                pins = arrayOf(PinType.DIGITAL_READ, PinType.DIGITAL_WRITE)
                descriptionResId = R.string.empty
                displayCode = 'D'
                typeCode = 'D'
            }
        }
        // One zero per signal name, for example two values for DISTANCE_SENSOR's ECHO and TRIG, so
        // formatPinValues lines up with signalNames.
        pinValues = signalNames.map { 0 }.toTypedArray()
    }

    /**
     * Pin values, each followed by a space.
     */
    fun formatPinValues(): String {
        // For pinValues [0, 0] this returns "0 0 "; empty pinValues give an empty string.
        var result = ""
        for (value in pinValues) {
            result = result + value + " "
        }
        return result
    }

    /**
     * Example: LINE_SENSOR with id 4, pinValues [0], sequenceNumber 1 and name "left" gives "L4 0
     * 1 left ". PIN_OPERATION writes the pin type's ordinal plus one instead, so the first PinType
     * constant becomes 1.
     */
    override fun toString(): String {
        return if (type == DeviceType.PIN_OPERATION ){
            val pinType = pinType.ordinal+1
            "$typeCode$id ${formatPinValues()}$pinType "
        } else {
            "$typeCode$id ${formatPinValues()}$sequenceNumber $userDeviceName "
        }
    }

    fun toDisplayString(): String {
        // LINE_SENSOR, SERVO and PIN_OPERATION all have displayCode 'A' and take this branch;
        // after configure(), DISTANCE_SENSOR with id 2 gives "D2 0 0 " from the other one.
        return if( type == DeviceType.PIN_OPERATION || displayCode == 'A' ){
            val pinType = pinType.ordinal+1
            "$displayCode$id ${formatPinValues()}$pinType "
        } else {
            "$displayCode$id ${formatPinValues()}"
        }
    }

    /**
     * Pins, pin values, sequence number and resource ids are ignored, so two devices with the same
     * type, id and name are equal whatever their configuration.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HardwareDevice) return false

        if (type != other.type) return false
        if (id != other.id) return false
        if (userDeviceName != other.userDeviceName) return false

        return true
    }

    /**
     * Mixes the same three fields as equals, so equal devices hash alike.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + userDeviceName.hashCode()
        return result
    }


}
