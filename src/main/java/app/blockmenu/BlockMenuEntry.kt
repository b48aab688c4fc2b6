package app.blockmenu

/**
 * The blocks of the open shelf category and the category's colour; with no blocks the row is hidden.
 */
class BlockMenuEntry(val items: List<BlockMenuItem>, val colorRes: Int) {

    fun isHidden() = items.isEmpty()

    enum class BlockType {
        VARIABLES, ENGINE, MOVE, CONTROL_FLOW, SERIAL, OPERATOR, SENSOR, LED, GRIPPER, SERVO,
        GPIO_ANALOG_WRITE, GPIO_ANALOG_READ, GPIO_DIGITAL_WRITE, GPIO_DIGITAL_READ, GPIO_DAC_WRITE,
        GPIO_TOUCH_READ, MY_BLOCKS, DEVICE, RANDOM, MATRIX, BUZZER, NULL
    }
}
