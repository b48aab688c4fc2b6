/*
 * Checks what the project features depend on, using the app's ProjectRepository singleton and the
 * rename screen. The first test saves a project whose program and interrupt program together use
 * many node kinds, loads it back, and compares both programs by their exported text. The second
 * test types names into RenameActivity and reads whether the done button is enabled and which
 * error message is shown. Repository calls are made blocking, so every assertion runs after the
 * storage work has finished.
 */
package projects

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.blocks.Angle
import app.blocks.Assignment
import app.blocks.Block
import app.blocks.BlockInstruction
import app.blocks.BlockProgram
import app.blocks.ButtonMode
import app.blocks.Condition
import app.blocks.ConditionBlock
import app.blocks.Constant
import app.blocks.DeviceInput
import app.blocks.EmptyInstruction
import app.blocks.InputNode
import app.blocks.IrqCondition
import app.blocks.OperatorNode
import app.blocks.OutputNode
import app.blocks.ProjectReference
import app.blocks.ReadOnlyVariable
import app.blocks.RgbColor
import app.blocks.TextValue
import app.blocks.Variable
import app.blocks.viewmodel.ImageViewModel
import app.blocks.viewmodel.MelodyViewModel
import app.blocks.viewmodel.NoteViewModel
import app.blocks2.ProgramExporter
import app.data.ProjectRepository
import app.model.Project
import app.model.ProjectType
import app.model.RobotType
import app.robot.RobotCatalog
import app.support.base64Encoder
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.bluetooth.Device
import com.garvenia.robots.screens.robot.rename.RenameActivity
import app.newproject.ProjectIntents
import android.content.Intent
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppHarness
import java.util.Date

/** What the projects' jobs rest on: the stored program and the name rules of a rename. */
@RunWith(RobolectricTestRunner::class)
class ProjectStorageTest {

    /**
     * A getter, so ProjectRepository.value is read on every use instead of once when the test
     * object is built.
     */
    private val repository get() = ProjectRepository.value

    @After
    fun tearDown() = AppHarness.tearDown()

    @Test
    fun aProgramWithEveryKindOfNodeComesBackFromTheDatabaseAsItWas() {
        val led = OutputNode("LED", "LED+1&2", "0", "W1|W2")
        val matrix = OutputNode("MATRIX", "1", "M1", "M1")
        // Nests an assignment, a loop, if/else, while and if blocks, and/equal/less/greater
        // conditions, an operator, and text, image, note, servo and device-read instructions,
        // ending in a ProjectReference. One round trip therefore covers each of these node kinds.
        val program = BlockProgram(
            Assignment(Variable("a"), InputNode("DISTANCE", "d1", "1", "D1"),
                Block.loopBlock(Constant.infinityConstant(),
                    Block.ifElseBlock(Condition.less(ReadOnlyVariable("a"), Constant(20)),
                        BlockInstruction.lightOn(led, RgbColor(0xFF00FF00),
                            BlockInstruction.displayText(arrayOf(TextValue("Hi; (0,1) text_image"), matrix), null)),
                        BlockInstruction.moveForward(arrayOf(OperatorNode.plus(Constant(2), Variable("a")), Constant(100)), EmptyInstruction()),
                        null),
                    Block.whileBlock(Condition.and(Condition.equal(Constant.trueConstant(), Constant.falseConstant()), Condition.greater(Variable("b"), Constant(1))),
                        BlockInstruction.setServo(OutputNode("SERVO", "SERVO+1", "1", "A1"), Angle(90), null),
                        Block.ifBlock(Condition.equal(Variable("b"), Constant(3)),
                            BlockInstruction.playNote(arrayOf(NoteViewModel.notes[2], Constant(1000)), null),
                            BlockInstruction.displayImage(arrayOf(ImageViewModel.images.first { it.name == "zle_oko" }, matrix),
                                BlockInstruction.deviceDistanceRead(DeviceInput('D', 1, 2, 3, "front"), ReadOnlyVariable("b"),
                                    ProjectReference("wave", "Wave", null))))))))
        // The interrupt program is a button condition on RobotCatalog.ports[1] in mode 5, followed
        // by a stop block and a melody block.
        val irq = BlockProgram(ConditionBlock.create(IrqCondition.button(RobotCatalog.ports[1], ButtonMode(5)), BlockInstruction.stop(
            BlockInstruction.playMelody(arrayOf(MelodyViewModel.melodies[1], Constant(1)), null)), null))
        // A paired Device is set on the robot state, so the device also has to survive storage for
        // the robot comparison to pass.
        val robot = RobotCatalog.createRobotState(RobotType.Skribot).copy(device = Device("AA:BB", Device.Type.SKRIBRAIN, "Skri"))
        val stored = Project("p1", "Everything", Date(), program, irq, robot, ProjectType.Program, RobotType.Skribot, "H \n", arrayOf("a", "b"))

        repository.saveProjectAndUpdateDate(stored).blockingAwait()
        // single fails unless exactly one loaded project has the id p1.
        val loaded = repository.loadProjects().blockingGet().single { it.id == "p1" }

        // Programs are compared through their exported text, so a field lost on the way through
        // the database shows up as a text difference.
        assertEquals(text(program), text(loaded.program))
        assertEquals(text(irq), text(loaded.irq))
        // Checks that the export writes the text value as text_ followed by its base64Encoder
        // form.
        assertTrue(text(program).contains("text_" + base64Encoder("Hi; (0,1) text_image")))
        assertArrayEquals(arrayOf("a", "b"), loaded.user_variables)
        // This relies on the equals method of the robot state object, which compares its contents.
        assertEquals(robot, loaded.robot)
    }

    @Test
    fun renameAcceptsOnlyNamesOfOneTo25BytesWithAVisibleCharacter() {
        val project = Project("p2", "Rider", Date(), BlockProgram(null), BlockProgram(null),
            RobotCatalog.createRobotState(RobotType.Skribot), ProjectType.Program, RobotType.Skribot)
        repository.saveProjectAndUpdateDate(project).blockingAwait()
        // Opens the rename screen directly, with the project put into the intent by
        // ProjectIntents.putProject.
        val rename = AppHarness.open(ProjectIntents.putProject(Intent(AppHarness.app, RenameActivity::class.java), project))
        val input = rename.findViewById<EditText>(R.id.nameInput)
        val done = rename.findViewById<View>(R.id.renameDoneButton)
        val error = rename.findViewById<TextView>(R.id.errorText)
        // Replaces the whole input text, lets the app process the change, and reports whether the
        // done button accepts the name.
        fun type(name: String): Boolean {
            input.setText(name)
            AppHarness.idle()
            return done.isEnabled
        }

        // The stored name "Rider" is valid, so the done button starts out enabled.
        assertTrue(done.isEnabled)
        assertFalse(type(""))
        assertEquals(rename.getString(R.string.robot_name_too_short_message), error.text.toString())
        assertFalse(type("   "))
        assertEquals(rename.getString(R.string.whitespace_robot_name_message), error.text.toString())
        // 26 one-byte characters is one more than the limit, and 25 characters is accepted.
        assertFalse(type("x".repeat(26)))
        assertEquals(rename.getString(R.string.robot_name_too_long_message), error.text.toString())
        assertTrue(type("x".repeat(25)))
        // A valid name hides the error text as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, error.visibility)
    }

    /**
     * Exports with base64Encoder, the same encoder that the text assertion above uses.
     */
    private fun text(program: BlockProgram) = ProgramExporter.export(program, ::base64Encoder)
}
