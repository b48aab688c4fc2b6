/*
 * Flattens a linked tree of program instructions into the ordered list of `BlockBase` items that
 * the block list displays. `addNodeItems` walks the `next` chain and dispatches each node by type.
 * Action instructions are looked up by name in the command groups to pick titles, icons, tutorial
 * names and colours by index, and are then wrapped in a parameter class chosen by exact name.
 * Control blocks emit an opening item, then their subtree items recursively, then closing items,
 * all sharing one UUID. Sensor assignments become `SensorBlock`s, and an optional trailing IRQ
 * block is added after the whole program.
 */
package ui.blocks

import androidx.annotation.StringRes
import app.block.ui.ActionTimeOrSpeedParams
import app.block.ui.AngleBlock
import app.block.ui.BlockBase
import app.block.ui.BreakBlock
import app.block.ui.ChildAwareBlock
import app.block.ui.CustomBlock
import app.block.ui.DefaultParams
import app.block.ui.DisplayTextParams
import app.block.ui.ElseBlock
import app.block.ui.EmptyBlock
import app.block.ui.FromToParams
import app.block.ui.IfBlock
import app.block.ui.IrqBlock
import app.block.ui.IrqIfBlock
import app.block.ui.LeafBlock
import app.block.ui.LoopBlock
import app.block.ui.MotorTimeOrSpeedParams
import app.block.ui.MoveParams
import app.block.ui.PinReadParams
import app.block.ui.PinWriteParams
import app.block.ui.PlaceholderBlock
import app.block.ui.PlayParams
import app.block.ui.SensorBlock
import app.block.ui.VariableOrValueParams
import app.block.ui.WhileBlock
import com.daftmobile.Skribots.v2.R
import input.inputLabel
import input.inputType
import app.blocks.Assignment
import app.blocks.Block
import app.blocks.Block.BlockType
import app.blocks.BlockInstruction
import app.blocks.ButtonPort
import app.blocks.Commands
import app.blocks.ConditionBlock
import app.blocks.EmptyInstruction
import app.blocks.InputNode
import app.blocks.Instruction
import app.blocks.IrqCondition
import app.blocks.ProjectReference
import app.support.ImageSource
import app.support.TextSource
import java.util.UUID

object InstructionBuilder {
    /**
     * A null `program` yields an empty list, or a list holding only the IRQ block when
     * `appendIrqBlock` is true. The list is returned mutable so callers can insert or remove items
     * afterwards.
     */
    fun buildInstructions(program: Instruction?, appendIrqBlock: Boolean = false): MutableList<BlockBase> {
        val instructions = mutableListOf<BlockBase>()
        addNodeItems(program, instructions)
        // The IRQ block goes after every program item and gets a fresh UUID on each call.
        if (appendIrqBlock) instructions.add(createIrqBlock())
        return instructions
    }

    // Walks the instruction chain, adding the items of each node and then of its successor
    private fun addNodeItems(node: Instruction?, list: MutableList<BlockBase>) {
        // Null and unrecognised node types hit `else -> return`, which also skips the recursion
        // below, so nodes chained after such a node produce no items.
        when (node) {
            is Block -> addControlItems(node, list)
            is BlockInstruction -> addActionItems(node, list)
            is Assignment -> addCallItems(node, list)
            is EmptyInstruction -> addNoteItems(node, list)
            is ProjectReference -> addBreakItems(node, list)
            else -> return
        }
        // `node` is non-null here because null already returned above. Each successor adds one
        // stack frame, so recursion depth grows with the length of the chain plus any nesting.
        addNodeItems(node?.next, list)
    }

    /**
     * The name must belong to one of the command groups below, or the whole build throws. Its
     * position inside that group selects the same position in each resource array, so every array
     * must be ordered like its `Commands` list. For example, a name that is the third entry of
     * `engineCommands` gives `cmdIndex` 2, which picks the third entry of `engine_item_names`,
     * `engine_item_icons` and `engine_item_info_tutorial_names`.
     */
    private fun addActionItems(instruction: BlockInstruction, list: MutableList<BlockBase>) {
        val commandName = instruction.name
        // These vals are declared without values and assigned exactly once in every branch of the
        // `when`; the `else` branch throws, so each one is definitely assigned after it.
        val title: TextSource
        val icon: ImageSource
        val infoName: TextSource
        val backgroundRes: Int
        val accentColorRes: Int
        // Groups are tested in this order, so a name listed in two groups takes the resources of
        // the first one.
        when {
            commandName in Commands.engineCommands -> {
                val cmdIndex = Commands.engineCommands.indexOf(instruction.name)
                // `run` on the factory lets `arrayItem` and `typedArray` be called unqualified;
                // the icon comes from `ImageSource`, which is outside that receiver.
                TextSource.factory.run {
                    title = arrayItem(R.array.engine_item_names, cmdIndex)
                    icon = ImageSource.fromArray(R.array.engine_item_icons, cmdIndex)
                    infoName = typedArray(R.array.engine_item_info_tutorial_names, cmdIndex)
                    backgroundRes = R.drawable.blocks_gradient_engine
                    accentColorRes = R.color.engineColor
                }
            }
            // Move commands use the move arrays, gradient and colour; the second `when` further
            // down decides their parameter class separately.
            commandName in Commands.moveCommands -> {
                val cmdIndex = Commands.moveCommands.indexOf(instruction.name)
                TextSource.factory.run {
                    title = arrayItem(R.array.move_item_names, cmdIndex)
                    icon = ImageSource.fromArray(R.array.move_item_icons, cmdIndex)
                    infoName = typedArray(R.array.move_item_info_tutorial_names, cmdIndex)
                    backgroundRes = R.drawable.blocks_gradient_move
                    accentColorRes = R.color.moveColor
                }
            }
            // Wait commands take the control-category arrays, gradient and colour.
            commandName in Commands.waitCommands -> {
                val cmdIndex = Commands.waitCommands.indexOf(instruction.name)
                TextSource.factory.run {
                    title = arrayItem(R.array.control_item_names, cmdIndex)
                    icon = ImageSource.fromArray(R.array.control_item_icons, cmdIndex)
                    infoName = typedArray(R.array.control_item_info_tutorial_name, cmdIndex)
                    backgroundRes = R.drawable.blocks_gradient_control
                    accentColorRes = R.color.controlColor
                }
            }
            // Device commands are drawn with the sensor gradient and colour.
            commandName in Commands.deviceCommands -> {
                val cmdIndex = Commands.deviceCommands.indexOf(instruction.name)
                TextSource.factory.run {
                    title = arrayItem(R.array.device_item_names, cmdIndex)
                    icon = ImageSource.fromArray(R.array.device_item_icons, cmdIndex)
                    infoName = typedArray(R.array.device_item_info_tutorial_names, cmdIndex)
                    backgroundRes = R.drawable.blocks_gradient_sensor
                    accentColorRes = R.color.sensorColor
                }
            }
            // Display commands use the matrix arrays, gradient and colour.
            commandName in Commands.displayCommands -> {
                val cmdIndex = Commands.displayCommands.indexOf(instruction.name)
                TextSource.factory.run {
                    title = arrayItem(R.array.matrix_item_names, cmdIndex)
                    icon = ImageSource.fromArray(R.array.matrix_item_icons, cmdIndex)
                    infoName = typedArray(R.array.matrix_item_info_tutorial_name, cmdIndex)
                    backgroundRes = R.drawable.blocks_gradient_matrix
                    accentColorRes = R.color.matrixColor
                }
            }
            commandName in Commands.lightCommands -> {
                val cmdIndex = Commands.lightCommands.indexOf(instruction.name)
                TextSource.factory.run {
                    title = arrayItem(R.array.led_item_names, cmdIndex)
                    icon = ImageSource.fromArray(R.array.led_item_icons, cmdIndex)
                    infoName = typedArray(R.array.led_item_info_tutorial_names, cmdIndex)
                    backgroundRes = R.drawable.blocks_gradient_led
                    accentColorRes = R.color.ledColor
                }
            }
            // Sound names are matched against the whole `soundCommands` group again in the second
            // `when`, so every one of them becomes `PlayParams`.
            commandName in Commands.soundCommands -> {
                val cmdIndex = Commands.soundCommands.indexOf(instruction.name)
                TextSource.factory.run {
                    title = arrayItem(R.array.buzzer_item_names, cmdIndex)
                    icon = ImageSource.fromArray(R.array.buzzer_item_icons, cmdIndex)
                    infoName = typedArray(R.array.buzzer_item_info_tutorial_name, cmdIndex)
                    backgroundRes = R.drawable.blocks_gradient_buzzer
                    accentColorRes = R.color.buzzerColor
                }
            }
            commandName in Commands.gripperCommands -> {
                val cmdIndex = Commands.gripperCommands.indexOf(instruction.name)
                TextSource.factory.run {
                    title = arrayItem(R.array.gripper_item_names, cmdIndex)
                    icon = ImageSource.fromArray(R.array.gripper_item_icons, cmdIndex)
                    infoName = typedArray(R.array.gripper_item_info_tutorial_names ,cmdIndex)
                    backgroundRes = R.drawable.blocks_gradient_gripper
                    accentColorRes = R.color.gripperColor
                }
            }
            commandName in Commands.variableCommands -> {
                val cmdIndex = Commands.variableCommands.indexOf(instruction.name)
                TextSource.factory.run {
                    title = arrayItem(R.array.variable_item_names,cmdIndex)
                    icon = ImageSource.fromArray(R.array.variable_item_icons,cmdIndex)
                    infoName = typedArray(R.array.variable_info_tutorial_names ,cmdIndex)
                    backgroundRes = R.drawable.blocks_gradient_variables
                    accentColorRes = R.color.variableColor
                }
            }
            commandName in Commands.servoCommands -> {
                val cmdIndex = Commands.servoCommands.indexOf(instruction.name)
                TextSource.factory.run {
                    title = arrayItem(R.array.servo_item_names, cmdIndex)
                    icon = ImageSource.fromArray(R.array.servo_item_icons, cmdIndex)
                    infoName = typedArray(R.array.servo_item_info_tutorial_names, cmdIndex)
                    backgroundRes = R.drawable.blocks_gradient_servo
                    accentColorRes = R.color.servoColor
                }
            }
            // BLE commands take the serial arrays, gradient and colour.
            commandName in Commands.bleCommands -> {
                val cmdIndex = Commands.bleCommands.indexOf(instruction.name)
                TextSource.factory.run {
                    title = arrayItem(R.array.serial_item_names, cmdIndex)
                    icon = ImageSource.fromArray(R.array.serial_item_icons, cmdIndex)
                    infoName = typedArray(R.array.serial_item_info_tutorial_names, cmdIndex)
                    backgroundRes = R.drawable.blocks_gradient_serial
                    accentColorRes = R.color.serialColor
                }
            }
            commandName in Commands.analogWriteCommands -> {
                val cmdIndex = Commands.analogWriteCommands.indexOf(instruction.name)
                TextSource.factory.run {
                    title = arrayItem(R.array.analog_write_item_names, cmdIndex)
                    icon = ImageSource.fromArray(R.array.analog_write_item_icons, cmdIndex)
                    infoName = typedArray(R.array.analog_write_item_info_tutorial_names, cmdIndex)
                    backgroundRes = R.drawable.blocks_gradient_analog_write
                    accentColorRes = R.color.analog_write_color
                }
            }
            commandName in Commands.analogReadCommands -> {
                val cmdIndex = Commands.analogReadCommands.indexOf(instruction.name)
                TextSource.factory.run {
                    title = arrayItem(R.array.analog_read_item_names, cmdIndex)
                    icon = ImageSource.fromArray(R.array.analog_read_item_icons, cmdIndex)
                    infoName = typedArray(R.array.analog_read_item_info_tutorial_names, cmdIndex)
                    backgroundRes = R.drawable.blocks_gradient_analog_read
                    accentColorRes = R.color.analog_read_color
                }
            }
            commandName in Commands.digitalReadCommands -> {
                val cmdIndex = Commands.digitalReadCommands.indexOf(instruction.name)
                TextSource.factory.run {
                    title = arrayItem(R.array.digital_read_item_names, cmdIndex)
                    icon = ImageSource.fromArray(R.array.digital_read_item_icons, cmdIndex)
                    infoName = typedArray(R.array.digital_read_item_info_tutorial_names, cmdIndex)
                    backgroundRes = R.drawable.blocks_gradient_digital_read
                    accentColorRes = R.color.digital_read_color
                }
            }
            commandName in Commands.digitalWriteCommands -> {
                val cmdIndex = Commands.digitalWriteCommands.indexOf(instruction.name)
                TextSource.factory.run {
                    title = arrayItem(R.array.digital_write_item_names, cmdIndex)
                    icon = ImageSource.fromArray(R.array.digital_write_item_icons, cmdIndex)
                    infoName = typedArray(R.array.digital_write_item_info_tutorial_names, cmdIndex)
                    backgroundRes = R.drawable.blocks_gradient_digital_write
                    accentColorRes = R.color.digital_write_color
                }
            }
            commandName in Commands.touchReadCommands -> {
                val cmdIndex = Commands.touchReadCommands.indexOf(instruction.name)
                TextSource.factory.run {
                    title = arrayItem(R.array.touch_read_item_names, cmdIndex)
                    icon = ImageSource.fromArray(R.array.touch_read_item_icons, cmdIndex)
                    infoName = typedArray(R.array.touch_read_item_info_tutorial_names, cmdIndex)
                    backgroundRes = R.drawable.blocks_gradient_touch_read
                    accentColorRes = R.color.touch_read_color
                }
            }
            // The icon array here is `dac_item_icons`, while the names and tutorial names come
            // from the `dac_write_` arrays.
            commandName in Commands.dacWriteCommands -> {
                val cmdIndex = Commands.dacWriteCommands.indexOf(instruction.name)
                TextSource.factory.run {
                    title = arrayItem(R.array.dac_write_item_names, cmdIndex)
                    icon = ImageSource.fromArray(R.array.dac_item_icons, cmdIndex)
                    infoName = typedArray(R.array.dac_write_item_info_tutorial_names, cmdIndex)
                    backgroundRes = R.drawable.blocks_gradient_dac_write
                    accentColorRes = R.color.dac_write_color
                }
            }
            commandName in Commands.randomCommands -> {
                val cmdIndex = Commands.randomCommands.indexOf(instruction.name)
                TextSource.factory.run {
                    title = arrayItem(R.array.random_item_names, cmdIndex)
                    icon = ImageSource.fromArray(R.array.random_item_icons, cmdIndex)
                    infoName = typedArray(R.array.random_item_names, cmdIndex)
                    backgroundRes = R.drawable.blocks_gradient_random
                    accentColorRes = R.color.random_color
                }
            }
            else -> throw IllegalArgumentException("Unknown action ${instruction.name}")
        }

        // The parameter class is chosen by exact name, independent of which group matched above,
        // and names not listed fall to `DefaultParams`. For example, `move_forward` matched
        // `moveCommands` above and becomes `ActionTimeOrSpeedParams` here. Every class receives
        // the same seven arguments, with an empty literal in fifth place.
        val item = when (instruction.name) {
            in arrayOf("variable_action") ->
                VariableOrValueParams(instruction, title, icon, infoName, TextSource.factory.literal(""), backgroundRes, accentColorRes)
            in arrayOf("engine_forward", "engine_backwards") ->
                MoveParams(instruction, title, icon, infoName, TextSource.factory.literal(""), backgroundRes, accentColorRes)
            in arrayOf("move_forward", "move_backwards") ->
                ActionTimeOrSpeedParams(instruction, title, icon, infoName, TextSource.factory.literal(""), backgroundRes, accentColorRes)
            in arrayOf("turn_left", "turn_right") ->
                MotorTimeOrSpeedParams(instruction, title, icon, infoName, TextSource.factory.literal(""), backgroundRes, accentColorRes)
            in arrayOf("display_text", "display_image", "display_variable") ->
                DisplayTextParams(instruction, title, icon, infoName, TextSource.factory.literal(""), backgroundRes, accentColorRes)
            in Commands.soundCommands ->
                PlayParams(instruction, title, icon, infoName, TextSource.factory.literal(""), backgroundRes, accentColorRes)
            in arrayOf("set_servo", "device_servo_set") ->
                AngleBlock(instruction, title, icon, infoName, TextSource.factory.literal(""), backgroundRes, accentColorRes)
            in arrayOf("analog_write", "dac_write", "digital_write") ->
                PinWriteParams(instruction, title, icon, infoName, TextSource.factory.literal(""), backgroundRes, accentColorRes)
            in arrayOf("analog_read", "digital_read", "touch_read") ->
                PinReadParams(instruction, title, icon, infoName, TextSource.factory.literal(""), backgroundRes, accentColorRes)
            in arrayOf("ble_write_newline", "ble_write_number", "ble_write_text") ->
                ChildAwareBlock(instruction, title, icon, infoName, TextSource.factory.literal(""), backgroundRes, accentColorRes)
            in arrayOf("get_random") ->
                FromToParams(instruction, title, icon, infoName, TextSource.factory.literal(""), backgroundRes, accentColorRes)
            else ->
                DefaultParams(instruction, title, icon, infoName, TextSource.factory.literal(""), backgroundRes, accentColorRes)
        }
        // Each action instruction adds exactly one item and opens no nested level.
        list.add(item)
    }

    /**
     * Assignments from anything other than `InputNode` or `ButtonPort` add no item, but the walk
     * still continues to the next node.
     */
    private fun addCallItems(assignment: Assignment, list: MutableList<BlockBase>) {
        val from = assignment.from
        // Only sensor reads produce a block
        if (from !is InputNode && from !is ButtonPort) return
        // `inputType` must return one of the four strings the two resource functions accept,
        // otherwise building throws. For "pinint", both the name and the suffix resolve to
        // `gpio_select`.
        val nameRes =  tutorialNameResource(inputType(from))
        val actionSuffix = readActionSuffixResource(inputType(from))
        // `inputLabel(from)` supplies the block's label next to the two string resources.
        list.add(SensorBlock(assignment, nameRes, actionSuffix, inputLabel(from)))
    }

    /**
     * A single `blockId` goes to the opening item, any `ElseBlock` and the closing item of this
     * block, which ties them together in the flat list.
     */
    private fun addControlItems(block: Block, list: MutableList<BlockBase>) {
        val blockId = UUID.randomUUID()
        // `subtrees[0]` holds the body and, for `IFELSE`, `subtrees[1]` holds the else branch. A
        // null subtree adds nothing. For example, an `IF` whose body holds two actions yields
        // [`IfBlock`, action, action, `LeafBlock`], and an empty body yields just [`IfBlock`,
        // `LeafBlock`].
        when (block.type) {
            BlockType.IF -> {
                list.add(IfBlock(blockId, block, R.string.info_if_tutorial_name))
                addNodeItems(block.subtrees[0], list)
                list.add(LeafBlock(blockId, block))
            }
            BlockType.WHILE -> {
                list.add(WhileBlock(blockId, block, R.string.info_while_tutorial_name))
                addNodeItems(block.subtrees[0], list)
                list.add(LeafBlock(blockId, block))
            }
            // `IFELSE` reuses `IfBlock` with its own tutorial name and places `ElseBlock` between
            // the two branch lists.
            BlockType.IFELSE -> {
                list.add(IfBlock(blockId, block, R.string.info_ifelse_tutorial_name))
                addNodeItems(block.subtrees[0], list)
                list.add(ElseBlock(blockId, block))
                addNodeItems(block.subtrees[1], list)
                list.add(LeafBlock(blockId, block))
            }
            // The label is resolved before anything is added, so an unsupported condition throws
            // without leaving a half-built IRQ group. This branch closes with `IrqBlock` instead
            // of `LeafBlock`.
            BlockType.IRQ -> {
                val nameRes = irqLabelResource(block)
                list.add(IrqIfBlock(blockId, block, R.string.info_irq_tutorial_name, nameRes))
                addNodeItems(block.subtrees[0], list)
                list.add(IrqBlock(blockId, block))
            }
            BlockType.LOOP -> {
                // Unlike the other openers, `LoopBlock` takes no tutorial name resource.
                list.add(LoopBlock(blockId, block))
                addNodeItems(block.subtrees[0], list)
                list.add(LeafBlock(blockId, block))
            }
            else -> return
        }
    }

    /**
     * Each `EmptyInstruction` becomes a single `BreakBlock` holding that node.
     */
    private fun addNoteItems(note: EmptyInstruction, list: MutableList<BlockBase>) {
        list.add(BreakBlock(note))
    }

    /**
     * Each `ProjectReference` becomes a single `CustomBlock` holding that reference.
     */
    private fun addBreakItems(reference: ProjectReference, list: MutableList<BlockBase>) {
        list.add(CustomBlock(reference))
    }

    @StringRes
    private fun irqLabelResource(irq: Block) = when ((irq as? ConditionBlock)?.condition?.type) {
        IrqCondition.ConditionType.BUTTON -> R.string.irq_if_button_label
        IrqCondition.ConditionType.CONTRAST -> R.string.irq_if_contrast_label
        IrqCondition.ConditionType.PIN -> R.string.irq_if_pin_label
        else -> throw UnsupportedOperationException("Unsupported input type")
    }

    @StringRes
    private fun tutorialNameResource(type: String?) = when (type) {
        "button" -> R.string.info_button_tutorial_name
        "pinint" -> R.string.gpio_select
        "contrast" -> R.string.info_read_line_tutorial_name
        "distance" -> R.string.info_read_distance_tutorial_name
        else -> throw UnsupportedOperationException("Unsupported input type")
    }

    @StringRes
    private fun readActionSuffixResource(type: String?) = when (type) {
        "button" -> R.string.read_action_suffix_button
        "pinint" -> R.string.gpio_select
        "contrast" -> R.string.read_action_suffix_line
        "distance" -> R.string.read_action_suffix_distance
        else -> throw UnsupportedOperationException("Unsupported input type")
    }

    /**
     * Returns an `EmptyBlock` with a new UUID on every call; `buildInstructions` uses it for the
     * trailing IRQ slot.
     */
    fun createIrqBlock() = EmptyBlock(UUID.randomUUID())

    /**
     * Each call gets a new UUID, so two placeholders never share an id; the adapter gives
     * `PlaceholderBlock` its own placeholder layout.
     */
    fun createPlaceholderBlock() = PlaceholderBlock(UUID.randomUUID())
}
