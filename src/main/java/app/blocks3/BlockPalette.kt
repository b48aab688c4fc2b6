/*
 * Builds the block editor's palette: a map from menu category to the items shown in that category.
 * Each item pairs a label, an icon and a lambda that builds a fresh block when it is run.
 * blocksByCategory first reloads the sensor, button and presenter providers, then calls one
 * builder per category. Many builders return an empty list unless a presenter of a matching type
 * is present, so the palette tracks the hardware found at that moment. Projects passed to
 * setBlocks are kept between calls and become the MY_BLOCKS entries.
 */
package app.blocks3

import app.blockmenu.BlockMenuEntry
import app.blockmenu.BlockMenuItem
import app.blocks.Assignment
import app.blocks.BlockInstruction
import app.blocks.ButtonPort
import app.blocks.Commands
import app.blocks.Condition
import app.blocks.Constant
import app.blocks.OperatorNode
import app.blocks.ReadOnlyVariable
import app.blocks.TextValue
import app.blocks.viewmodel.VariableViewModel
import app.blocks2.BlockBuilder
import app.model.Project
import app.project.RobotApi
import app.robot.ButtonProvider
import app.robot.PresenterProvider
import app.robot.SensorSource
import app.support.IconSource
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.model.Presenter
import com.garvenia.robots.model.Sensor
import hardware.config.DeviceType
import ui.blocks.CommandFactory

/**
 * State lasts across calls in two different ways: the project list stays until setBlocks runs
 * again, while the three providers are replaced on every blocksByCategory call.
 */
internal class BlockPalette {

    /**
     * Holds the projects listed under MY_BLOCKS, one menu item per project, in the order setBlocks
     * received them.
     */
    private val blocks = ArrayList<Project>()
    /**
     * The three providers are lateinit and are set only in blocksByCategory. Any builder, or any
     * item lambda that reads them, throws UninitializedPropertyAccessException if it runs before
     * the first blocksByCategory call.
     */
    private lateinit var sensorsProvider: SensorSource
    private lateinit var buttonProvider: ButtonProvider
    private lateinit var presentersProvider: PresenterProvider

    /**
     * Clears the list and copies the elements in, rather than keeping the caller's list. Adding to
     * or removing from the caller's list later does not change the palette. An empty argument
     * leaves MY_BLOCKS empty.
     */
    fun setBlocks(blocks: List<Project>) {
        this.blocks.clear()
        this.blocks += blocks
    }

    /**
     * The providers must be fetched first because almost every builder below reads them. The
     * builders run eagerly here, once per call. The item lambdas run later, when a block is
     * created, and read whatever provider these fields hold at that time, which may come from a
     * newer call.
     */
    fun blocksByCategory(): Map<BlockMenuEntry.BlockType, List<BlockMenuItem>> {
        sensorsProvider = SensorSource.instance.get()
        buttonProvider = ButtonProvider.PROVIDER.get()
        presentersProvider = PresenterProvider.PROVIDER.get()

        // mapOf with several pairs keeps insertion order, so categories iterate in the order
        // written here. A category whose hardware is absent still appears as a key, mapped to an
        // empty list.
        return mapOf(
            BlockMenuEntry.BlockType.VARIABLES to variableBlocks(),
            BlockMenuEntry.BlockType.ENGINE to engineBlocks(),
            BlockMenuEntry.BlockType.MOVE to moveBlocks(),
            BlockMenuEntry.BlockType.CONTROL_FLOW to controlFlowBlocks(),
            BlockMenuEntry.BlockType.OPERATOR to operatorBlocks(),
            BlockMenuEntry.BlockType.SENSOR to sensorBlocks(),
            BlockMenuEntry.BlockType.LED to ledBlocks(),
            BlockMenuEntry.BlockType.GRIPPER to gripperBlocks(),
            BlockMenuEntry.BlockType.MY_BLOCKS to myBlocks(),
            BlockMenuEntry.BlockType.SERVO to servoBlocks(),
            BlockMenuEntry.BlockType.SERIAL to serialBlocks(),
            BlockMenuEntry.BlockType.GPIO_ANALOG_WRITE to analogWriteBlocks(),
            BlockMenuEntry.BlockType.GPIO_ANALOG_READ to analogReadBlocks(),
            BlockMenuEntry.BlockType.GPIO_DIGITAL_READ to digitalReadBlocks(),
            BlockMenuEntry.BlockType.GPIO_DIGITAL_WRITE to digitalWriteBlocks(),
            BlockMenuEntry.BlockType.GPIO_TOUCH_READ to touchReadBlocks(),
            BlockMenuEntry.BlockType.GPIO_DAC_WRITE to dacWriteBlocks(),
            BlockMenuEntry.BlockType.RANDOM to randomBlocks(),
            BlockMenuEntry.BlockType.DEVICE to deviceBlocks()
        )
    }

    /**
     * Always offered, whatever hardware is present: a single item that declares a variable.
     */
    private fun variableBlocks(): List<BlockMenuItem> =
        listOf(
            BlockMenuItem(
                TextSource.factory.string(R.string.variable_declare),
                IconSource.instance.drawable(R.drawable.ic_varaible_block_ic)
            ) {
                // A new pair of nodes is created on each run: a variable named after the first
                // default name, with a starting constant of 1. Blocks taken from the palette
                // therefore never share nodes.
                BlockBuilder.branchGroup(arrayOf(
                    ReadOnlyVariable(VariableViewModel.defaultNames().first()),
                    Constant(1)
                ), null)
            }
        )

    /**
     * These labels match engineCommands by index: label 0 goes with command 0. engineCommands may
     * hold at most three entries; a fourth index would overrun this array.
     */
    private val engineItemNames = arrayOf(
        R.string.engine_item_name_1,
        R.string.engine_item_2,
        R.string.move_item_stop
    )

    /**
     * These labels match moveCommands by index, so moveCommands may hold at most five entries.
     */
    private val moveItemNames = arrayOf(
        R.string.move_item_forward,
        R.string.move_item_back,
        R.string.move_item_left,
        R.string.move_item_right,
        R.string.move_item_stop
    )

    /**
     * The category appears when at least one presenter is ENGINE or ENGINE2. Example: presenters
     * [LED, ENGINE2] give one item per engine command, while [LED] gives an empty list.
     */
    private fun engineBlocks(): List<BlockMenuItem> =
        when {
            presentersProvider.presenters.any { it.type == Presenter.Type.ENGINE || it.type == Presenter.Type.ENGINE2 } ->
                Commands.instance.engineCommands.mapIndexed { index, commandName ->
                    BlockMenuItem(
                        TextSource.factory.string(engineItemNames[index]),
                        IconSource.instance.arrayItem(R.array.engine_item_icons, index)
                    ) {
                        // presenterOf runs inside the lambda, so each created block gets the
                        // presenters current at that moment. When no presenter of a requested type
                        // exists, null is passed in its place.
                        CommandFactory.createCommand(
                            commandName,
                            presenterOf(Presenter.Type.MATRIX),
                            presenterOf(Presenter.Type.ENGINE2),
                            presenterOf(Presenter.Type.LED)
                        )
                    }
                }

            else -> emptyList()
        }

    /**
     * Shown only when a GRIPPER presenter exists. The names and icons come from resource arrays
     * indexed the same way as gripperCommands, so each array needs at least as many entries as
     * there are commands.
     */
    private fun gripperBlocks(): List<BlockMenuItem> =
        when {
            presentersProvider.presenters.any { it.type == Presenter.Type.GRIPPER } ->
                Commands.instance.gripperCommands.mapIndexed { index, commandName ->
                    BlockMenuItem(
                        TextSource.factory.arrayItem(R.array.gripper_item_names, index),
                        IconSource.instance.arrayItem(R.array.gripper_item_icons, index)
                    ) {
                        CommandFactory.createCommand(
                            commandName,
                            presenterOf(Presenter.Type.MATRIX),
                            presenterOf(Presenter.Type.ENGINE2),
                            presenterOf(Presenter.Type.LED)
                        )
                    }
                }

            else -> emptyList()
        }

    /**
     * Uses the same ENGINE or ENGINE2 check as the engine category, so the two categories are
     * always both filled or both empty.
     */
    private fun moveBlocks(): List<BlockMenuItem> =
        when {
            presentersProvider.presenters.any { it.type == Presenter.Type.ENGINE || it.type == Presenter.Type.ENGINE2 } ->
                Commands.instance.moveCommands.mapIndexed { index, commandName ->
                    BlockMenuItem(
                        TextSource.factory.string(moveItemNames[index]),
                        IconSource.instance.arrayItem(R.array.move_item_icons, index)
                    ) {
                        CommandFactory.createCommand(
                            commandName,
                            presenterOf(Presenter.Type.MATRIX),
                            presenterOf(Presenter.Type.ENGINE2),
                            presenterOf(Presenter.Type.LED)
                        )
                    }
                }

            else -> emptyList()
        }


    private val ledItemNames = arrayOf(
        R.string.led_item_on,
        R.string.led_item_off
    )

    /**
     * Shown only when an LED presenter exists. Names and icons come from arrays indexed the same
     * way as lightCommands.
     */
    private fun ledBlocks(): List<BlockMenuItem> =
        when {
            presentersProvider.presenters.any { it.type == Presenter.Type.LED } ->
                Commands.instance.lightCommands.mapIndexed { index, commandName ->
                    BlockMenuItem(
                        TextSource.factory.arrayItem(R.array.led_item_names, index),
                        IconSource.instance.arrayItem(R.array.led_item_icons, index)
                    ) {
                        CommandFactory.createCommand(
                            commandName,
                            presenterOf(Presenter.Type.MATRIX),
                            presenterOf(Presenter.Type.ENGINE2),
                            presenterOf(Presenter.Type.LED)
                        )
                    }
                }

            else -> emptyList()
        }

    /**
     * Needs no provider. An empty project list gives an empty category. Each label is the project
     * name used as plain text, not a resource.
     */
    private fun myBlocks(): List<BlockMenuItem> =
        blocks.map { project ->
            BlockMenuItem(
                TextSource.factory.literal(project.name),
                IconSource.instance.noIcon()
            ) {
                // The id and name are captured when the palette is built. Renaming a project
                // changes this item only after setBlocks and blocksByCategory run again.
                BlockBuilder.projectBlock(project.id, project.name)
            }
        }

    /**
     * Always offers four arithmetic operators in a fixed order. Each item builds its own operator
     * node with zero operands through newOperator.
     */
    private fun operatorBlocks(): List<BlockMenuItem> =
        listOf(
            BlockMenuItem(
                TextSource.factory.string(R.string.plus_label),
                IconSource.instance.drawable(R.drawable.ic_operator_add)
            ) {
                newOperator(OperatorNode.OperatorType.PLUS)
            },
            BlockMenuItem(
                TextSource.factory.string(R.string.minus_label),
                IconSource.instance.drawable(R.drawable.ic_operator_subtract)
            ) {
                newOperator(OperatorNode.OperatorType.MINUS)
            },
            BlockMenuItem(
                TextSource.factory.string(R.string.multiply_label),
                IconSource.instance.drawable(R.drawable.ic_operator_multiply)
            ) {
                newOperator(OperatorNode.OperatorType.TIMES)
            },
            BlockMenuItem(
                TextSource.factory.string(R.string.divide_label),
                IconSource.instance.drawable(R.drawable.ic_operator_divide)
            ) {
                newOperator(OperatorNode.OperatorType.DIVIDE)
            }
        )

    /**
     * Uses only the first DISTANCE sensor and the first CONTRAST sensor; any more of the same type
     * add nothing. Example: sensors [DISTANCE, DISTANCE] and no buttons give a single distance
     * item.
     */
    private fun sensorBlocks(): List<BlockMenuItem> {
        val distanceSensor = sensorsProvider.sensors.firstOrNull { it.type == Sensor.Type.DISTANCE }
        val lineSensor = sensorsProvider.sensors.firstOrNull { it.type == Sensor.Type.CONTRAST }
        val buttonPort = firstButton()

        // The items are added in the order distance, line, button, and each appears only when its
        // source was found. With none of the three, the category is empty.
        return buildList {
            if (null != distanceSensor) {
                add(distanceSensorBlock(distanceSensor))
            }

            if (null != lineSensor) {
                add(lineSensorBlock(lineSensor))
            }

            if (null != buttonPort) {
                add(readButtonBlock())
            }
        }
    }

    /**
     * Both operands start as Constant(0) and are fresh nodes on each call.
     */
    private fun newOperator(operatorType: OperatorNode.OperatorType) =
        OperatorNode(operatorType, Constant(0), Constant(0))

    /**
     * Returns null when the provider lists no buttons, which hides the button item in
     * sensorBlocks.
     */
    private fun firstButton(): ButtonPort? = buttonProvider.buttons.firstOrNull()

    // First presenter of the given type, taking only one presenter per type
    private fun presenterOf(type: Presenter.Type): Presenter? =
        presentersProvider.presenters.distinctBy { it.type }.find { it.type == type }

    /**
     * The label is built from two resources, a shared read prefix and a button suffix. The
     * distance and line items below use the same pattern.
     */
    private fun readButtonBlock(): BlockMenuItem =
        BlockMenuItem(
            TextSource.factory.resource(R.string.read_action_prefix_, R.string.read_action_suffix_button),
            IconSource.instance.drawable(R.drawable.ic_read_button_state)
        ) {
            // firstButton is called again when the block is created, not when the palette was
            // built. If the buttons changed between those moments, the assignment gets the current
            // first button or null.
            Assignment(
                ReadOnlyVariable(VariableViewModel.defaultNames().first()),
                firstButton()
            )
        }

    /**
     * The sensor is captured when the palette is built. mapToInput runs only when the block is
     * created. The parameter may be null, but sensorBlocks passes a non-null sensor only.
     */
    private fun distanceSensorBlock(sensor: Sensor?): BlockMenuItem =
        BlockMenuItem(
            TextSource.factory.resource(R.string.read_action_prefix_, R.string.read_action_suffix_distance),
            IconSource.instance.drawable(R.drawable.ic_ikonka_linijka_cm)
        ) {
            // The value is assigned to a variable with the first default name, the same name the
            // variable and button items use.
            Assignment(
                ReadOnlyVariable(VariableViewModel.defaultNames().first()),
                sensor?.mapToInput()
            )
        }

    /**
     * This item is backed by the CONTRAST sensor type found in sensorBlocks. Its icon is
     * ic_read_distance, not the distance item's icon.
     */
    private fun lineSensorBlock(sensor: Sensor?): BlockMenuItem =
        BlockMenuItem(
            TextSource.factory.resource(R.string.read_action_prefix_, R.string.read_action_suffix_line),
            IconSource.instance.drawable(R.drawable.ic_read_distance)
        ) {
            Assignment(
                ReadOnlyVariable(VariableViewModel.defaultNames().first()),
                sensor?.mapToInput()
            )
        }

    /**
     * Shown only when a SERVO presenter exists. Names and icons come from arrays indexed the same
     * way as servoCommands.
     */
    private fun servoBlocks(): List<BlockMenuItem> =
        when {
            presentersProvider.presenters.any { it.type == Presenter.Type.SERVO } ->
                Commands.instance.servoCommands.mapIndexed { index, commandName ->
                    BlockMenuItem(
                        TextSource.factory.arrayItem(R.array.servo_item_names, index),
                        IconSource.instance.arrayItem(R.array.servo_item_icons, index)
                    ) {
                        CommandFactory.createCommand(
                            commandName,
                            presenterOf(Presenter.Type.MATRIX),
                            presenterOf(Presenter.Type.ENGINE2),
                            presenterOf(Presenter.Type.LED)
                        )
                    }
                }

            else -> emptyList()
        }

    /**
     * Always offered, whatever hardware is present. The three items share one icon and start with
     * the defaults Constant(0) and TextValue("text").
     */
    private fun serialBlocks(): List<BlockMenuItem> =
        listOf(
            BlockMenuItem(
                TextSource.factory.string(R.string.ble_write_number),
                IconSource.instance.drawable(R.drawable.ic_serial_block)
            ) {
                BlockInstruction.factory.bleWriteNumber(Constant(0))
            },
            BlockMenuItem(
                TextSource.factory.string(R.string.ble_write_text),
                IconSource.instance.drawable(R.drawable.ic_serial_block)
            ) {
                BlockInstruction.factory.bleWriteText(TextValue("text"))
            },
            BlockMenuItem(
                TextSource.factory.string(R.string.ble_write_newline),
                IconSource.instance.drawable(R.drawable.ic_serial_block)
            ) {
                BlockInstruction.factory.bleWriteNewline()
            }
        )

    /**
     * This category and the four GPIO ones after it use the same check: at least one GPIO
     * presenter. So the five categories are always all filled or all empty. Each reads names and
     * icons from its own arrays, indexed the same way as its command list.
     */
    private fun analogReadBlocks(): List<BlockMenuItem> =
        when {
            presentersProvider.presenters.any { it.type == Presenter.Type.GPIO } ->
                Commands.instance.analogReadCommands.mapIndexed { index, commandName ->
                    BlockMenuItem(
                        TextSource.factory.arrayItem(R.array.analog_read_item_names, index),
                        IconSource.instance.arrayItem(R.array.analog_read_item_icons, index)
                    ) {
                        CommandFactory.createCommand(
                            commandName,
                            presenterOf(Presenter.Type.MATRIX),
                            presenterOf(Presenter.Type.ENGINE2),
                            presenterOf(Presenter.Type.LED)
                        )
                    }
                }

            else -> emptyList()
        }

    /**
     * Analog write: same GPIO check. Names and icons come from arrays indexed the same way as
     * analogWriteCommands.
     */
    private fun analogWriteBlocks(): List<BlockMenuItem> =
        when {
            presentersProvider.presenters.any { it.type == Presenter.Type.GPIO } ->
                Commands.instance.analogWriteCommands.mapIndexed { index, commandName ->
                    BlockMenuItem(
                        TextSource.factory.arrayItem(R.array.analog_write_item_names, index),
                        IconSource.instance.arrayItem(R.array.analog_write_item_icons, index)
                    ) {
                        CommandFactory.createCommand(
                            commandName,
                            presenterOf(Presenter.Type.MATRIX),
                            presenterOf(Presenter.Type.ENGINE2),
                            presenterOf(Presenter.Type.LED)
                        )
                    }
                }

            else -> emptyList()
        }

    /**
     * Digital read: same GPIO check. Names and icons come from arrays indexed the same way as
     * digitalReadCommands.
     */
    private fun digitalReadBlocks(): List<BlockMenuItem> =
        when {
            presentersProvider.presenters.any { it.type == Presenter.Type.GPIO } ->
                Commands.instance.digitalReadCommands.mapIndexed { index, commandName ->
                    BlockMenuItem(
                        TextSource.factory.arrayItem(R.array.digital_read_item_names, index),
                        IconSource.instance.arrayItem(R.array.digital_read_item_icons, index)
                    ) {
                        CommandFactory.createCommand(
                            commandName,
                            presenterOf(Presenter.Type.MATRIX),
                            presenterOf(Presenter.Type.ENGINE2),
                            presenterOf(Presenter.Type.LED)
                        )
                    }
                }

            else -> emptyList()
        }

    /**
     * Digital write: same GPIO check. Names and icons come from arrays indexed the same way as
     * digitalWriteCommands.
     */
    private fun digitalWriteBlocks(): List<BlockMenuItem> =
        when {
            presentersProvider.presenters.any { it.type == Presenter.Type.GPIO } ->
                Commands.instance.digitalWriteCommands.mapIndexed { index, commandName ->
                    BlockMenuItem(
                        TextSource.factory.arrayItem(R.array.digital_write_item_names, index),
                        IconSource.instance.arrayItem(R.array.digital_write_item_icons, index)
                    ) {
                        CommandFactory.createCommand(
                            commandName,
                            presenterOf(Presenter.Type.MATRIX),
                            presenterOf(Presenter.Type.ENGINE2),
                            presenterOf(Presenter.Type.LED)
                        )
                    }
                }

            else -> emptyList()
        }

    /**
     * Touch read: same GPIO check. Names and icons come from arrays indexed the same way as
     * touchReadCommands.
     */
    private fun touchReadBlocks(): List<BlockMenuItem> =
        when {
            presentersProvider.presenters.any { it.type == Presenter.Type.GPIO } ->
                Commands.instance.touchReadCommands.mapIndexed { index, commandName ->
                    BlockMenuItem(
                        TextSource.factory.arrayItem(R.array.touch_read_item_names, index),
                        IconSource.instance.arrayItem(R.array.touch_read_item_icons, index)
                    ) {
                        CommandFactory.createCommand(
                            commandName,
                            presenterOf(Presenter.Type.MATRIX),
                            presenterOf(Presenter.Type.ENGINE2),
                            presenterOf(Presenter.Type.LED)
                        )
                    }
                }

            else -> emptyList()
        }

    /**
     * DAC write: same GPIO check. The icons come from dac_item_icons, indexed the same way as
     * dacWriteCommands.
     */
    private fun dacWriteBlocks(): List<BlockMenuItem> =
        when {
            presentersProvider.presenters.any { it.type == Presenter.Type.GPIO } ->
                Commands.instance.dacWriteCommands.mapIndexed { index, commandName ->
                    BlockMenuItem(
                        TextSource.factory.arrayItem(R.array.dac_write_item_names, index),
                        IconSource.instance.arrayItem(R.array.dac_item_icons, index)
                    ) {
                        CommandFactory.createCommand(
                            commandName,
                            presenterOf(Presenter.Type.MATRIX),
                            presenterOf(Presenter.Type.ENGINE2),
                            presenterOf(Presenter.Type.LED)
                        )
                    }
                }

            else -> emptyList()
        }

    /**
     * Always offered, whatever hardware is present. createTestCommand receives only the command
     * name, with no presenters.
     */
    private fun randomBlocks(): List<BlockMenuItem> =
        Commands.instance.randomCommands.mapIndexed { index, commandName ->
            BlockMenuItem(
                TextSource.factory.arrayItem(R.array.random_item_names, index),
                IconSource.instance.arrayItem(R.array.random_item_icons, index)
            ) {
                CommandFactory.createTestCommand(commandName)
            }
        }

    /**
     * Reads RobotApi.value.instructions instead of the providers used by the other categories. It
     * gives at most three items, one for each device type that appears at least once, however many
     * devices share that type.
     */
    private fun deviceBlocks(): List<BlockMenuItem> {
        val instructions = RobotApi.value.instructions
        val result = mutableListOf<BlockMenuItem>()
        
        // Distance sensor
        val distanceSensors = instructions.filter { it.type == DeviceType.DISTANCE_SENSOR }
        if (distanceSensors.isNotEmpty()) {
            result.add(BlockMenuItem(
                TextSource.factory.string(R.string.distance),
                IconSource.instance.drawable(R.drawable.ic_ikonka_linijka_cm)
            ) {
                // The command is fixed by name. The item is added once even when several distance
                // sensors are listed.
                CommandFactory.createTestCommand("device_distance_read")
            })
        }
        
        // Line sensor
        val lineSensors = instructions.filter { it.type == DeviceType.LINE_SENSOR }
        if (lineSensors.isNotEmpty()) {
            result.add(BlockMenuItem(
                TextSource.factory.string(R.string.read_action_suffix_line),
                IconSource.instance.drawable(R.drawable.ic_read_distance)
            ) {
                // Added only when at least one LINE_SENSOR instruction exists. It reuses the line
                // suffix string as its whole label.
                CommandFactory.createTestCommand("device_line_read")
            })
        }

        // Servo
        val servos = instructions.filter { it.type == DeviceType.SERVO }
        if (servos.isNotEmpty()) {
            result.add(BlockMenuItem(
                TextSource.factory.string(R.string.servo_item_set),
                IconSource.instance.drawable(R.drawable.ic_servo)
            ) {
                // Added only when at least one SERVO instruction exists. It is separate from
                // servoBlocks, which depends on a SERVO presenter instead.
                CommandFactory.createTestCommand("device_servo_set")
            })
        }
        
        // The list is built in the order distance, line, servo. It is empty when none of those
        // device types appear.
        return result
    }

    /**
     * Always offers six control blocks in a fixed order. toMutableList returns a mutable copy,
     * although callers see the List type.
     */
    private fun controlFlowBlocks(): List<BlockMenuItem> =
        listOf(
            BlockMenuItem(
                TextSource.factory.string(R.string.if_label),
                IconSource.instance.noIcon()
            ) {
                // The condition starts as two Constant(0) operands, and the body argument starts
                // as null. The if-else and while items follow the same pattern.
                BlockBuilder.ifBlock(Condition.of(Constant(0), Constant(0)), null)
            },
            BlockMenuItem(
                TextSource.factory.string(R.string.if_else_label),
                IconSource.instance.noIcon()
            ) {
                BlockBuilder.ifElseBlock(Condition.of(Constant(0), Constant(0)), null, null)
            },
            BlockMenuItem(
                TextSource.factory.string(R.string.loop_label),
                IconSource.instance.drawable(R.drawable.ic_loop_icon)
            ) {
                BlockBuilder.loopBlock(Constant(0), null)
            },
            BlockMenuItem(
                TextSource.factory.string(R.string.while_label),
                IconSource.instance.noIcon()
            ) {
                BlockBuilder.whileBlock(Condition.of(Constant(0), Constant(0)), null)
            },
            BlockMenuItem(
                TextSource.factory.string(R.string.action_name_wait),
                IconSource.instance.drawable(R.drawable.ic_wait_icon)
            ) {
                // The wait block receives its argument as a one-element array holding
                // Constant(1000).
                BlockBuilder.waitBlock(arrayOf(Constant(1000)))
            },
            BlockMenuItem(
                TextSource.factory.string(R.string.break_label),
                IconSource.instance.drawable(R.drawable.ic_stop_icon)
            ) {
                // Takes no arguments, so each call builds a new break block with nothing to set
                // up.
                BlockBuilder.breakBlock()
            }
        ).toMutableList()
}
