/*
 * Holds fixed lookup data for blocks: a palette of long color values, command-name lists grouped
 * by category, and two port entries. The category lists are concatenated once, when the object
 * initializes, into allCommands, so a new category list shows up there only if it is also added to
 * that sum.
 */
package app.blocks

object Commands {

    /**
     * Returns the object itself, giving callers an instance-style accessor to the same singleton.
     */
    val instance: Commands get() = this

    val colors: List<Long> = listOf(0xFFFF0000L, 0xFF0000FFL, 0xFF00FF00L, 0xFFFFFF00L, 0xFFAA2F76L, 0xFFFFFFFFL)

    /**
     * The second palette entry, 0xFF0000FFL, so reordering colors changes the default.
     */
    val defaultColor = colors[1]

    val variableCommands = listOf<String>("variable_action")

    val engineCommands = listOf<String>("engine_forward", "engine_backwards", "stop")

    val moveCommands = listOf<String>("move_forward", "move_backwards", "turn_left", "turn_right", "stop")

    val waitCommands = listOf<String>("wait")

    val displayCommands = listOf<String>("display_text", "display_image", "matrix_off")

    val soundCommands = listOf<String>("play_note", "play_melody")

    val lightCommands = listOf<String>("light_on", "light_off")

    val gripperCommands = listOf<String>("grab", "release", "pick_up", "put_down")

    val servoCommands = listOf<String>("set_servo")

    val analogWriteCommands = listOf<String>("analog_write")

    val analogReadCommands = listOf<String>("analog_read")

    val digitalWriteCommands = listOf<String>("digital_write")

    val digitalReadCommands = listOf<String>("digital_read")

    val dacWriteCommands = listOf<String>("dac_write")

    val touchReadCommands = listOf<String>("touch_read")

    val bleCommands = listOf("ble_write_number", "ble_write_text", "ble_write_newline")

    val deviceCommands = listOf("device_distance_read", "device_line_read", "device_servo_set")

    val randomCommands = listOf("get_random")

    /**
     * The order differs from declaration order, for example BLE names follow gripper names. "stop"
     * appears twice because list plus keeps duplicates, so size counts it twice and indexOf finds
     * its engine position.
     */
    val allCommands = variableCommands + engineCommands +
            moveCommands + waitCommands + displayCommands + soundCommands + lightCommands +
            gripperCommands + bleCommands + servoCommands + touchReadCommands +
            dacWriteCommands + digitalReadCommands + digitalWriteCommands + analogReadCommands +
            analogWriteCommands + deviceCommands + randomCommands

    val ports = listOf(ButtonMode(4), ButtonMode(5))
}
