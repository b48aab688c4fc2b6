package ui.blocks

import app.blocks.Angle
import app.blocks.BlockInstruction
import app.blocks.Constant
import app.blocks.DeviceInput
import app.blocks.Expression
import app.blocks.ReadOnlyVariable as NameArgument
import app.blocks.OutputNode as PortArgument
import app.blocks.RgbColor
import app.blocks.TextValue as TextArgument
import app.blocks.Variable as VariableArgument
import app.blocks.Commands
import app.blocks2.BlockBuilder
import app.blocks.viewmodel.ImageViewModel
import app.blocks.viewmodel.MelodyViewModel
import app.blocks.viewmodel.NoteViewModel
import app.blocks.viewmodel.VariableViewModel
import com.garvenia.robots.model.Presenter
import java.net.URLEncoder

/**
 * Holds no state; every call builds new argument objects, so blocks created here never share a
 * default argument instance.
 */
object CommandFactory {

    /**
     * Returns {@code count} default {@link Expression} arguments, each a zero {@link Constant}
     * @param count number of arguments
     * @return array of default expressions
     */
    private fun repeatedArguments(count: Int): Array<Expression> {
        // A count of zero or less gives an empty array. Each element is its own Constant(0)
        // instance.
        return (0 until count).map { Constant(0) as Expression }.toTypedArray()
    }

    /**
     * Returns default {@link Expression} arguments for a {@code play_melody} block
     * @return array of default expressions
     */
    private fun melodyArguments(): Array<Expression> {
        // Second argument is Constant(1), after the value chosen from the melody list.
        return arrayOf(
                MelodyViewModel.melodies.first() as Expression,
                Constant(1) as Expression
        )
    }

    /**
     * Returns default {@link Expression} arguments for a {@code play_note} block
     * @return array of default expressions
     */
    private fun noteArguments(): Array<Expression>  {
        // Second argument is Constant(1000), after the value chosen from the note list.
        return arrayOf(
                NoteViewModel.notes.first() as Expression,
                Constant(1000) as Expression
        )
    }

    /**
     * Returns a default {@link RgbColor} for a {@code light_on} block
     * @return {@code RgbColor} with default color values
     */
    private fun defaultLightColor(): RgbColor {
        // A new RgbColor is built on every call from the current default color.
        val color = Commands.defaultColor
        return RgbColor(color)
    }

    /**
     * Returns default {@link Expression} arguments for engine blocks
     * @param defaultEngine engine {@link Presenter} containing default argument values
     * @return array of default expressions
     */
    private fun engineArguments(defaultEngine: Presenter?): Array<Expression> {
        val enginePort = enginePort(defaultEngine)

        // Arguments are positional: port first, then Constant(1000), then Constant(100).
        return arrayOf(
                enginePort,
                Constant(1000),
                Constant(100))
    }

    /**
     * Returns default {@link Expression} arguments for a {@code display_image} block
     * @param defaultMatrix matrix {@link Presenter} containing default argument values
     * @return array of default expressions
     */
    private fun imageArguments(defaultMatrix: Presenter?): Array<Expression> {
        // Unlike the other matrix blocks, the chosen image comes before the port here.
        return arrayOf(
                ImageViewModel.images.first() as Expression,
                presenterPort(defaultMatrix))
    }

    /**
     * Returns default {@link PortArgument} for a {@code matrix_off} block
     * @param defaultMatrix matrix {@link Presenter} containing default argument values
     * @return default {@link PortArgument}
     */
    private fun matrixPort(defaultMatrix: Presenter?): PortArgument {
        // Delegates to presenterPort so matrix_off defaults match the other matrix blocks.
        return presenterPort(defaultMatrix)
    }

    /**
     * Returns default {@link Expression} arguments for a {@code display_text} block
     * @param defaultMatrix matrix {@link Presenter} containing default argument values
     * @return array of default expressions
     */
    private fun textArguments(defaultMatrix: Presenter?): Array<Expression> {
        // Text starts empty; ble_write_text uses "text" instead.
        return arrayOf(
                TextArgument(""),
                presenterPort(defaultMatrix)
        )
    }

    /**
     * Returns default {@link Expression} arguments for a {@code display_variable} block
     * @param defaultMatrix matrix {@link Presenter} containing default argument values
     * @return array of default expressions
     */
    private fun variableArguments(defaultMatrix: Presenter?): Array<Expression> {
        // The value picked from the variable names is cast to String, so a non-String result
        // throws ClassCastException here.
        return arrayOf(
                VariableArgument(VariableViewModel.variableNames.first() as String),
                presenterPort(defaultMatrix))
    }

    /**
     * Returns default {@link Expression} arguments for {@code move_forward} and {@code move_backwards} blocks
     * @return array of default expressions
     */
    private fun moveArguments(): Array<Expression> {
        // Same defaults as turnArguments; a new array is built per call, so editing one block's
        // arguments leaves others untouched.
        return arrayOf(
                Constant(1000) as Expression,
                Constant(100) as Expression
        )
    }

    /**
     * Returns default {@link PortArgument} for a {@code set_servo} block
     * @return default {@link PortArgument}
     */
    private fun servoPort(): PortArgument {
        // Fixed port, independent of any presenter, so set_servo gets the same defaults whatever
        // presenters are passed.
        return PortArgument("SERVO","SERVO+1","1", "A1")
    }

    /**
     * Returns default {@link Expression} arguments for {@code turn_left} and {@code turn_right} blocks
     * @return array of default expressions
     */
    private fun turnArguments(): Array<Expression> {
        return arrayOf(
                Constant(1000) as Expression,
                Constant(100) as Expression
        )
    }

    /**
     * Returns default {@link PortArgument} for engine blocks
     * @param defaultEngine engine {@link Presenter} containing default argument values
     * @return default {@link PortArgument}
     */
    private fun enginePort(defaultEngine: Presenter?): PortArgument {
        // A null engine presenter yields a port of four empty strings rather than failing. The
        // order type, name, id, port names matches the other port builders.
        val type = defaultEngine?.type?.name ?: ""
        val name = defaultEngine?.visibleName ?: ""
        val id = defaultEngine?.portId ?: ""
        val allVisibleNames = defaultEngine?.portNames ?: ""

        return PortArgument(type, name, id, allVisibleNames)
    }

    /**
     * Returns default {@link PortArgument} for blocks using LEDs, with the visible name URL-encoded
     * @param defaultLED LED {@link Presenter} containing default argument values
     * @return default {@link PortArgument}
     */
    private fun ledPort(defaultLED: Presenter?): PortArgument {
        // Each field falls back to "" on its own, so a presenter with a null type still supplies
        // its name, id and port names.
        val type = defaultLED?.type?.name ?: ""
        // Only LED ports URL-encode the visible name; engine and matrix ports pass it through
        // unchanged. URLEncoder uses form encoding, so a name like "LED 1" becomes "LED+1", and a
        // null presenter or name encodes to "".
        val name = URLEncoder.encode(defaultLED?.visibleName ?: "", "utf-8")
        val id = defaultLED?.portId ?: ""
        val allVisibleNames = defaultLED?.portNames ?: ""

        return PortArgument(type, name, id, allVisibleNames)
    }

    /**
     * Returns default {@link PortArgument} for matrix blocks
     * @param defaultMatrix matrix {@link Presenter} containing default argument values
     * @return default {@link PortArgument}
     */
    private fun presenterPort(defaultMatrix: Presenter?): PortArgument {
        // Shared by every matrix block, so matrix_off, display_image, display_text and
        // display_variable all default to the same port.
        val type = defaultMatrix?.type?.name ?: ""
        val name = defaultMatrix?.visibleName ?: ""
        val id = defaultMatrix?.portId ?: ""
        val allVisibleNames = defaultMatrix?.portNames ?: ""

        return PortArgument(type, name, id, allVisibleNames)
    }

    /**
     * Builds diy commands with default {@link Expression} blocks as arguments
     *
     * @param name command name
     *
     * @return command with default arguments
     * @throws IllegalArgumentException if no command with {@param name} was found in this factory
     */
    fun createTestCommand(name: String): BlockInstruction {
        // Covers only blocks whose defaults need no presenter. Shared names build the same
        // defaults as createCommand, so a change to one entry should be made in both. An unlisted
        // name throws IllegalArgumentException.
        return when (name) {

            "ble_write_number" -> BlockBuilder.bleWriteNumber(Constant(0))
            "touch_read" -> BlockBuilder.touchRead(PortArgument("GPIO", " ", "0", "TR"), NameArgument("a"))
            "device_distance_read" -> BlockBuilder.deviceDistanceRead(DeviceInput('D'),  NameArgument("a"))
            "device_servo_set" -> BlockInstruction.deviceServoSet(DeviceInput('S'), Angle(90))
            "ble_write_newline" -> BlockBuilder.bleWriteNewline()
            "digital_write" -> BlockBuilder.digitalWrite(PortArgument("GPIO", " ", "0", "DW"), Constant(0))
            "analog_write" -> BlockBuilder.analogWrite(PortArgument("GPIO", " ", "0", "AW"), Constant(0))
            "digital_read" -> BlockBuilder.digitalRead(PortArgument("GPIO", " ", "0", "DR"), NameArgument("a"))
            "analog_read" -> BlockBuilder.analogRead(PortArgument("GPIO", " ", "0", "AR"), NameArgument("a"))
            "variable_action" -> BlockBuilder.variableAction()
            "set_servo" -> BlockBuilder.setServo(servoPort(), Angle(90))
            "ble_write_text" -> BlockBuilder.bleWriteText(TextArgument("text"))
            "get_random" -> BlockInstruction.getRandom(Constant(0), Constant(10), NameArgument("a"))
            "dac_write" -> BlockBuilder.dacWrite(PortArgument("GPIO", " ", "0", "DAW"), Constant(0))
            "device_line_read" -> BlockInstruction.deviceLineRead(DeviceInput('L'), NameArgument("a"))


            else -> throw IllegalArgumentException("No default action was set for $name in ${CommandFactory::class.java.simpleName}")
        }
    }

    /**
     * Builds diy commands with default {@link Expression} blocks as arguments
     *
     * @param name command name
     * @param defaultMatrix reference {@link Presenter} used to autofill port arguments for matrix blocks
     * @param defaultEngine reference {@link Presenter} used to autofill port arguments for engine blocks
     * @param defaultLED reference {@link Presenter} used to autofill port arguments for blocks using LEDs
     *
     * @return command with default arguments
     * @throws IllegalArgumentException if no command with {@param name} was found in this factory
     */
    fun createCommand(name: String, defaultMatrix: Presenter?, defaultEngine: Presenter?, defaultLED: Presenter?): BlockInstruction {
        // Names are matched exactly and case-sensitively; any name not listed throws
        // IllegalArgumentException instead of returning a placeholder block.
        return when (name) {
            "ble_write_number" -> BlockBuilder.bleWriteNumber(Constant(0))
            "matrix_off" -> BlockBuilder.matrixOff(matrixPort(defaultMatrix))
            "play_note" -> BlockBuilder.playNote(noteArguments())
            "engine_forward" -> BlockBuilder.engineForward(engineArguments(defaultEngine))
            "touch_read" -> BlockBuilder.touchRead(PortArgument("GPIO", " ", "0", "TR"), NameArgument("a"))
            "display_variable" -> BlockBuilder.displayVariable(variableArguments(defaultMatrix))
            "display_image" -> BlockBuilder.displayImage(imageArguments(defaultMatrix))
            "device_distance_read" -> BlockBuilder.deviceDistanceRead(DeviceInput('D'),  NameArgument("a"))
            "device_servo_set" -> BlockInstruction.deviceServoSet(DeviceInput('S'), Angle(90))
            "ble_write_newline" -> BlockBuilder.bleWriteNewline()
            "move_backwards" -> BlockBuilder.moveBackwards(moveArguments())
            "play_melody" -> BlockBuilder.playMelody(melodyArguments())
            "pick_up" -> BlockBuilder.pickUp()
            "digital_write" -> BlockBuilder.digitalWrite(PortArgument("GPIO", " ", "0", "DW"), Constant(0))
            "turn_left" -> BlockBuilder.turnLeft(turnArguments())
            "analog_write" -> BlockBuilder.analogWrite(PortArgument("GPIO", " ", "0", "AW"), Constant(0))
            "grab" -> BlockBuilder.grab()
            "stop" -> BlockBuilder.stop()
            "wait" -> BlockBuilder.wait(arrayOf<Expression>(Constant(1000)))
            "digital_read" -> BlockBuilder.digitalRead(PortArgument("GPIO", " ", "0", "DR"), NameArgument("a"))
            "analog_read" -> BlockBuilder.analogRead(PortArgument("GPIO", " ", "0", "AR"), NameArgument("a"))
            "turn_right" -> BlockBuilder.turnRight(turnArguments())
            "variable_action" -> BlockBuilder.variableAction()
            "light_off" -> BlockBuilder.lightOff(ledPort(defaultLED))
            "set_servo" -> BlockBuilder.setServo(servoPort(), Angle(90))
            "ble_write_text" -> BlockBuilder.bleWriteText(TextArgument("text"))
            "light_on" -> BlockBuilder.lightOn(ledPort(defaultLED), defaultLightColor())
            "release" -> BlockBuilder.release()
            "move_forward" -> BlockBuilder.moveForward(moveArguments())
            "engine_backwards" -> BlockBuilder.engineBackwards(engineArguments(defaultEngine))
            "display_text" -> BlockBuilder.displayText(textArguments(defaultMatrix))
            "dac_write" -> BlockBuilder.dacWrite(PortArgument("GPIO", " ", "0", "DAW"), Constant(0))
            "put_down" -> BlockBuilder.putDown()
            "device_line_read" -> BlockInstruction.deviceLineRead(DeviceInput('L'), NameArgument("a"))
            else -> throw IllegalArgumentException("No default action was set for $name in ${CommandFactory::class.java.simpleName}")

        }
    }
}
