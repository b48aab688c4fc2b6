/*
 * Represents each action block as one Instruction named by a string, with an ordered parameter
 * array and a link to the instruction that follows it. The companion Factory fixes each block
 * type's name and parameter order, and callers build a chain by passing an already built next
 * instruction into each factory method. getChildNodes reshapes the parameters for display for a
 * few names, while getChildren exposes the raw array, and copy deep-copies both the parameters and
 * the rest of the chain.
 */
package app.blocks

/**
 * An instruction is the actual program, they always represent an action.
 * All instructions are connected via next references.
 *
 * In the collection BlockInstruction.Factory you can find all the valid block-types.
 */
class BlockInstruction(val name: String,
                       val parameters: Array<Expression?>,
                       next: Instruction?): Instruction(next) {

    /**
     * For play_melody the first parameter must be a MelodyNode, and its melody pair is unpacked,
     * so [melodyNode, x] becomes [melody.first, melody.second, x]. For display_image the first
     * parameter must be an ImageNode, and the result is [parameters[1], image], which swaps the
     * order and puts the image in place of its node. A null or wrongly typed first entry makes the
     * cast throw. An empty array makes first() throw, and a one-entry array makes index 1 throw.
     */
    override fun getChildNodes(): Array<out TreeNode?> {
        return when (name) {
            "play_melody" ->
                (parameters.first() as MelodyNode).melody.let { arrayOf(it.first, it.second, parameters[1]) }
            "display_text" ->
                parameters.toList().toTypedArray()
            "display_image" ->
                arrayOf(parameters[1], (parameters.first() as ImageNode).image)
            else ->
                parameters
        }
    }

    /**
     * Returns the live array itself, so writing into the result changes this instruction's
     * parameters.
     */
    override fun getChildren(): Array<Expression?> =
        parameters

    /**
     * Copying is recursive: each non-null parameter and the whole remaining next chain are copied,
     * so copying the first instruction duplicates everything after it. The name string is shared.
     */
    override fun copy(): BlockInstruction {
        return BlockInstruction(name, parameters.map { it?.copy() }.toTypedArray(), next?.copy())
    }

    override fun toString(): String {
        // For example, a move_forward block's text ends in "#move_forward".
        return super.toString() + "#$name"
    }

    companion object Factory {
        /**
         * Returns the companion object itself.
         */
        val factory get() = this
        /**
         * Parameters are stored as given, but getChildNodes later expects an ImageNode first and a
         * second entry.
         */
        fun displayImage(parameters: Array<Expression?>, next: Instruction?): BlockInstruction {
            return BlockInstruction("display_image", parameters, next)
        }
        fun displayText(parameters: Array<Expression?>, next: Instruction?): BlockInstruction {
            return BlockInstruction("display_text", parameters, next)
        }
        fun displayVariable(parameters: Array<Expression?>, next: Instruction?): BlockInstruction {
            return BlockInstruction("display_variable", parameters, next)
        }
        fun moveBackwards(parameters: Array<Expression?>, next: Instruction?): BlockInstruction {
            return BlockInstruction("move_backwards", parameters, next)
        }
        fun moveForward(parameters: Array<Expression?>, next: Instruction?): BlockInstruction {
            return BlockInstruction("move_forward", parameters, next)
        }
        /**
         * The pick_up, put_down, release, stop and grab blocks carry an empty parameter array, so
         * they have no children.
         */
        fun pickUp(next: Instruction?): BlockInstruction {
            return BlockInstruction("pick_up", arrayOf(), next)
        }
        fun putDown(next: Instruction?): BlockInstruction {
            return BlockInstruction("put_down", arrayOf(), next)
        }
        fun release(next: Instruction?): BlockInstruction {
            return BlockInstruction("release", arrayOf(), next)
        }
        /**
         * The output comes first and the angle second, the reverse of deviceServoSet.
         */
        fun setServo(presenter: OutputNode, angle: Angle, next: Instruction?): BlockInstruction {
            return BlockInstruction("set_servo", arrayOf(presenter, angle), next)
        }
        fun stop(next: Instruction?): BlockInstruction {
            return BlockInstruction("stop", arrayOf(), next)
        }
        /**
         * Read blocks such as touch_read, analog_read and digital_read store the output first and
         * the result variable second, in argument order.
         */
        fun touchRead(presenter: OutputNode, outcome: Variable, next: Instruction?): BlockInstruction {
            return BlockInstruction("touch_read", arrayOf(presenter, outcome), next)
        }
        fun turnLeft(parameters: Array<Expression?>, next: Instruction?): BlockInstruction {
            return BlockInstruction("turn_left", parameters, next)
        }
        fun turnRight(parameters: Array<Expression?>, next: Instruction?): BlockInstruction {
            return BlockInstruction("turn_right", parameters, next)
        }
        fun variableAction(parameters: Array<Expression?>, next: Instruction?): BlockInstruction {
            return BlockInstruction("variable_action", parameters, next)
        }
        /**
         * The block's name is "wait", not "delay".
         */
        fun delay(parameters: Array<Expression?>, next: Instruction?): BlockInstruction {
            return BlockInstruction("wait", parameters, next)
        }

        fun analogRead(presenter: OutputNode, outcome: Variable, next: Instruction?): BlockInstruction {
            return BlockInstruction("analog_read", arrayOf(presenter, outcome), next)
        }
        /**
         * Write blocks such as analog_write, dac_write and digital_write store the value first and
         * the output second, the reverse of the argument order.
         */
        fun analogWrite(presenter: OutputNode, value: Constant, next: Instruction?): BlockInstruction {
            return BlockInstruction("analog_write", arrayOf(value, presenter), next)
        }
        /**
         * The ble_write_* methods default next to null, so they can end a chain when called
         * without it.
         */
        fun bleWriteNewline(next: Instruction? = null): BlockInstruction {
            return BlockInstruction("ble_write_newline", arrayOf(), next)
        }
        fun bleWriteNumber(input: Expression, next: Instruction? = null): BlockInstruction {
            return BlockInstruction("ble_write_number", arrayOf(input), next)
        }
        fun bleWriteText(input: TextValue, next: Instruction? = null): BlockInstruction {
            return BlockInstruction("ble_write_text", arrayOf(input), next)
        }
        fun playMelody(parameters: Array<Expression?>, next: Instruction?): BlockInstruction {
            return BlockInstruction("play_melody", parameters, next)
        }
        fun playNote(parameters: Array<Expression?>, next: Instruction?): BlockInstruction {
            return BlockInstruction("play_note", parameters, next)
        }
        fun dacWrite(presenter: OutputNode, value: Constant, next: Instruction?): BlockInstruction {
            return BlockInstruction("dac_write", arrayOf(value, presenter), next)
        }
        /**
         * The device comes first and the outcome variable second.
         */
        fun deviceDistanceRead(device: DeviceInput, outcome: ReadOnlyVariable, next: Instruction?): BlockInstruction {
            return BlockInstruction("device_distance_read", arrayOf(device, outcome), next)
        }
        fun deviceLineRead(
                device: DeviceInput,
                outcome: ReadOnlyVariable,
                next: Instruction? = null
        ): BlockInstruction {
            return BlockInstruction("device_line_read", arrayOf(device, outcome), next)
        }
        /**
         * The angle comes first and the device second, the reverse of the argument order.
         */
        fun deviceServoSet(device: DeviceInput, angle: Angle, next: Instruction? = null): BlockInstruction {
            return BlockInstruction("device_servo_set", arrayOf(angle, device), next)
        }
        fun digitalRead(presenter: OutputNode, outcome: Variable, next: Instruction?): BlockInstruction {
            return BlockInstruction("digital_read", arrayOf(presenter, outcome), next)
        }
        fun digitalWrite(presenter: OutputNode, value: Constant, next: Instruction?): BlockInstruction {
            return BlockInstruction("digital_write", arrayOf(value, presenter), next)
        }
        fun engineBackwards(parameters: Array<Expression?>, next: Instruction?): BlockInstruction {
            return BlockInstruction("engine_backwards", parameters, next)
        }
        fun engineForward(parameters: Array<Expression?>, next: Instruction?): BlockInstruction {
            return BlockInstruction("engine_forward", parameters, next)
        }
        /**
         * Stores min, max and then the result variable, in argument order.
         */
        fun getRandom(min: Constant, max: Constant, output: ReadOnlyVariable, next: Instruction? = null): BlockInstruction {
            return BlockInstruction("get_random", arrayOf(min, max, output), next)
        }
        fun grab(next:Instruction?): BlockInstruction {
            return BlockInstruction("grab", arrayOf(), next)
        }
        fun lightOff(presenter: OutputNode, next: Instruction?): BlockInstruction {
            return BlockInstruction("light_off", arrayOf(presenter), next)
        }
        /**
         * The output comes first and the color second.
         */
        fun lightOn(presenter: OutputNode, color: RgbColor, next: Instruction?): BlockInstruction {
            return BlockInstruction("light_on", arrayOf(presenter, color), next)
        }
        fun matrixOff(presenter: OutputNode, next: Instruction?): BlockInstruction {
            return BlockInstruction("matrix_off", arrayOf(presenter), next)
        }
    }
}
