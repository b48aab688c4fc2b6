package app.blocks3

import app.blockmenu.BlockMenuEntry.BlockType
import app.blockmenu.BlockMenuEntry.BlockType.*
import app.blocks.BlockInstruction
import app.blocks.BlockProgram
import app.blocks.Commands
import app.blocks.ProjectReference
import app.model.Project
import app.model.ProjectType
import app.model.RobotType
import app.project.RobotApi
import app.robot.RobotCatalog
import app.robot.RobotInfoProvider
import hardware.config.DeviceType
import hardware.config.HardwareDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

/** The palette rules the shelf rests on: which blocks a robot type gets, and the "my blocks" entries. */
@RunWith(RobolectricTestRunner::class)
class BlockPaletteTest {

    /** The non-empty categories for the robot type, as RobotActivity.start sets it, with their sizes. */
    private fun offered(type: RobotType): Map<BlockType, Int> {
        RobotInfoProvider.setRobotType(type)
        val palette = BlockPalette().blocksByCategory()
        // Every block offered builds, and every action it builds is one the exporter can save.
        palette.values.flatten().map { it.generateNode() }.filterIsInstance<BlockInstruction>()
            .forEach { assertTrue(it.name, it.name in Commands.allCommands) }
        return palette.mapValues { it.value.size }.filterValues { it > 0 }
    }

    @Test
    fun robotTypeDecidesTheBlocks() {
        val always = mapOf(VARIABLES to 1, CONTROL_FLOW to 6, OPERATOR to 4, SERIAL to 3, RANDOM to 1)
        assertEquals(always + mapOf(ENGINE to 3, MOVE to 5, SENSOR to 2, LED to 2, GRIPPER to 4, SERVO to 1),
            offered(RobotType.Skribot))
        // Rider: engines and buttons, no LEDs, gripper or servos; its sensor row reads a distance and a button.
        assertEquals(always + mapOf(ENGINE to 3, MOVE to 5, SENSOR to 2), offered(RobotType.Rider))
        // The proto board: one block per GPIO category, and one per kind of device configured on it.
        RobotApi.Default().instructions += listOf(DeviceType.DISTANCE_SENSOR, DeviceType.SERVO, DeviceType.SERVO).map(::HardwareDevice)
        assertEquals(always + listOf(GPIO_ANALOG_WRITE, GPIO_ANALOG_READ, GPIO_DIGITAL_WRITE, GPIO_DIGITAL_READ,
            GPIO_DAC_WRITE, GPIO_TOUCH_READ).associateWith { 1 } + (DEVICE to 2), offered(RobotType.SkriControllerProto))
    }

    @Test
    fun myBlocksListTheProjectsGivenAndBuildReferences() {
        RobotInfoProvider.setRobotType(RobotType.Skribot)
        val store = BlockMenuStore()
        val shown = store.blockStream().test()
        store.toggleType(MY_BLOCKS)
        store.setBlocks(listOf(project("p1", "Dance"), project("p2", "Blink")))
        store.toggleType(MY_BLOCKS)
        store.toggleType(MY_BLOCKS)

        val (none, closed, open) = shown.values()
        assertTrue(none.isHidden())
        assertTrue(closed.isHidden())
        val context = RuntimeEnvironment.getApplication()
        assertEquals(listOf("Dance", "Blink"), open.items.map { it.text.resolve(context) })
        val reference = open.items[1].generateNode() as ProjectReference
        assertEquals("p2" to "Blink", reference.projectId to reference.projectName)
    }

    private fun project(id: String, name: String) = Project(id, name, Date(), BlockProgram(null), BlockProgram(null),
        RobotCatalog.createRobotState(RobotType.Skribot), ProjectType.Block, RobotType.Skribot)
}
