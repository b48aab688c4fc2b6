/*
 * Builds the fixed set of example robot projects, each as a block program tree assembled inside
 * out through BlockBuilder calls, with every later step nested as an argument of the call before
 * it. Most factories read sensors into local variables at the top of an endless loop and then
 * branch on those values to pick motion or LED blocks. The finished tree is wrapped in a
 * BlockProgram for the main program and paired with a BlockProgram built from null. It is handed
 * to Project with a fresh Skribot robot state and the ExampleBlock type. A nullable Context
 * supplies only the display name, and loadExamples runs all eight factories in a fixed order into
 * one reused list.
 */
package app.newproject

import android.content.Context
import app.blocks.BlockProgram
import app.blocks.Constant
import app.blocks.Expression
import app.blocks.Commands as LedColors
import app.blocks.OutputNode as PortArgument
import app.blocks.TextValue
import app.blocks.ReadOnlyVariable as VariableReference
import app.blocks2.BlockBuilder
import app.model.Project
import app.model.ProjectType
import app.model.RobotType
import app.robot.RobotCatalog
import com.daftmobile.Skribots.v2.R
import java.util.Calendar

/**
 * The only state is the projects list, so each instance hands out a single list that later
 * loadExamples calls overwrite in place.
 */
class ExampleProjects {

    /**
     * This is held across calls, and loadExamples clears it before refilling it.
     */
    private val projects = ArrayList<Project>()

    /**
     * Like most factories here, falls back to a fixed name when context is null.
     */
    fun createConsoleExample(context: Context?) : Project {
        // b is only a short alias for the BlockBuilder object, and every block below comes from it
        // or from a directly constructed Constant, TextValue, VariableReference or PortArgument.
        val b = BlockBuilder
        val distance = b.sensor("DISTANCE", "D1", "1", "D1")
        val dInput = b.localVar("a")

        // Each pass stores the D1 reading in a before printing, so the printed value is the one
        // just read; VariableReference finds a by the name "a", which must match the localVar
        // above.
        val loop = b.loop(b.infinity(),
                b.assignThen(dInput, distance,
                        b.printText(TextValue("Distance:"), b.printVariable(VariableReference("a"), b.newLine()))))

        // The first string stays the same with or without a Context; only the second, the display
        // name, is looked up, and the date is taken when this method runs, so each call stamps a
        // new time.
        return Project("Console Example", context?.getString(R.string.example_distance_print) ?: "no name",
                Calendar.getInstance().time, BlockProgram(loop), BlockProgram(null),
                RobotCatalog.createRobotState(RobotType.Skribot), ProjectType.ExampleBlock, RobotType.Skribot,
                "EXAMPLE_CONFIG_STRING"
        )
    }
    
    fun createLineFollower(context: Context?): Project {
        val b = BlockBuilder
        val leftIn = b.localVar("a")
        val rightIn = b.localVar("b")
        val left = b.sensor("CONTRAST", "l1", "1", "L1")
        val right = b.sensor("CONTRAST", "l3", "3", "L3")

        // Both contrast readings are stored before any comparison, so one pass works on one pair.
        // Equal readings drive forward, otherwise a black left reading turns left and anything
        // else turns right; both black counts as equal and goes forward.
        val loop = b.loop(b.infinity(),
                b.assignThen(leftIn, left,
                        b.assignThen(rightIn, right,
                                b.ifElseChain(b.equal(leftIn, rightIn),
                                        b.forward(arrayOf<Expression>(b.infinity(), Constant(100))),
                                        b.ifElseChain(b.equal(leftIn, b.black()),
                                                b.turnLeft(arrayOf<Expression>(b.infinity(), Constant(100))),
                                                b.turnRight(arrayOf<Expression>(b.infinity(), Constant(100))))))))

        val mainProgram = BlockProgram(loop)
        val irqProgram = BlockProgram(null)
        // The two branches build the same Project and differ only in where the display name comes
        // from.
        return if (context != null) {
            val projectName = context.getString(R.string.line_follower)
            Project("projectLine", projectName, Calendar.getInstance().time, mainProgram,
                    irqProgram, RobotCatalog.createRobotState(RobotType.Skribot), ProjectType.ExampleBlock, RobotType.Skribot, "EXAMPLE_CONFIG_STRING")
        } else {
            val projectName = "no name"
            Project("projectLine", projectName, Calendar.getInstance().time, mainProgram,
                    irqProgram, RobotCatalog.createRobotState(RobotType.Skribot), ProjectType.ExampleBlock, RobotType.Skribot, "EXAMPLE_CONFIG_STRING")
        }
    }

    fun createHandFollower(context: Context?) : Project {
        val b = BlockBuilder

        val leftIn1 = b.localVar("a")
        val rightIn2 = b.localVar("b")
        val leftD = b.sensor("DISTANCE", "d1", "1", "D1")
        val rightD = b.sensor("DISTANCE", "d2", "2", "D2")

        // True when either reading is below 20: readings 25 and 12 drive forward, while 20 and 20
        // stop, since 20 is not less than 20.
        val cond = b.or(b.less(leftIn1, Constant(20)), b.less(rightIn2, Constant(20)))
        val loop = b.loop(b.infinity(),
                b.assignThen(leftIn1, leftD,
                        b.assignThen(rightIn2, rightD,
                                b.ifElseChain(cond, b.forward(arrayOf<Expression>(b.infinity(), Constant(100))), b.stop()))))

        // Every example passes a BlockProgram built from null as the second program; only the
        // first holds the loop.
        val mainProgram = BlockProgram(loop)
        val irqProgram = BlockProgram(null)
        return if (context != null) {
            val projectName = context.getString(R.string.hand_follower)
            Project("projectHandFollower", projectName, Calendar.getInstance().time, mainProgram,
                    irqProgram, RobotCatalog.createRobotState(RobotType.Skribot), ProjectType.ExampleBlock, RobotType.Skribot, "EXAMPLE_CONFIG_STRING")
        } else {
            val projectName = "no name"
            Project("projectHandFollower", projectName, Calendar.getInstance().time, mainProgram,
                    irqProgram, RobotCatalog.createRobotState(RobotType.Skribot), ProjectType.ExampleBlock, RobotType.Skribot, "EXAMPLE_CONFIG_STRING")
        }

    }

    fun createObstacles(context: Context?) : Project {
        val b = BlockBuilder

        val leftIn = b.localVar("a")
        val rightIn = b.localVar("b")

        val leftD = b.sensor("DISTANCE", "d1", "1", "D1")
        val rightD = b.sensor("DISTANCE", "d2", "2", "D2")

        // led and the inline PortArgument used by avoid carry the same four strings, so both
        // branches address the same LED target.
        val led = PortArgument("LED", "LED+1&2", "0", "W1|W2")
        // In every motion block the second array element is Constant(100); the first is infinity()
        // here and 2_000 in the backward and turn-left steps of avoid.
        val goForward = b.setLedThen(led, b.color(LedColors.colors[2]),
                b.forward(arrayOf<Expression>(b.infinity(), Constant(100))))
        val avoid = b.setLedThen(PortArgument("LED", "LED+1&2", "0", "W1|W2"), b.color(LedColors.colors[0]),
                b.backwardThen(arrayOf<Expression>(Constant(2_000), Constant(100)),
                        b.turnLeft(arrayOf<Expression>(Constant(2_000), Constant(100)))))

        // Both readings must be above 20 to keep driving: 21 and 30 go forward, while 20 and 30
        // take avoid, because 20 is not greater than 20.
        val clear = b.and(b.greater(leftIn, Constant(20)), b.greater(rightIn, Constant(20)))

        val loop = b.loop(b.infinity(),
                b.assignThen(leftIn, leftD,
                        b.assignThen(rightIn, rightD,
                                b.ifElseChain(clear, goForward, avoid))))

        val mainProgram = BlockProgram(loop)
        val irqProgram = BlockProgram(null)
        return if (context != null) {
            val projectName = context.getString(R.string.obstacles)
            Project("projectObstacles", projectName, Calendar.getInstance().time, mainProgram,
                    irqProgram, RobotCatalog.createRobotState(RobotType.Skribot), ProjectType.ExampleBlock, RobotType.Skribot, "EXAMPLE_CONFIG_STRING")
        } else {
            val projectName = "no name"
            Project("projectObstacles", projectName, Calendar.getInstance().time, mainProgram,
                    irqProgram, RobotCatalog.createRobotState(RobotType.Skribot), ProjectType.ExampleBlock, RobotType.Skribot, "EXAMPLE_CONFIG_STRING")
        }

    }

    fun createRobotDance(context: Context?) : Project {
        val b = BlockBuilder

        // forever, two and time1k are each used once; the later motion and repeat blocks rebuild
        // equal values inline rather than reusing them.
        val forever = b.infinity()
        val two = Constant(2)
        val time1k = arrayOf<Expression>(Constant(1_000), Constant(100))
        val led = PortArgument("LED", "LED+1&2", "0", "W1|W2")

        // No sensor is read here, so every pass follows the same path. Unlike the sensor examples,
        // the motion blocks take fixed first values of 1_000 or 3_000 instead of infinity().
        val loop = b.loop(forever,
                b.repeat(two,
                        b.backwardThen(time1k,
                                b.setLedThen(led, b.color(LedColors.colors[3]),
                                        b.group(b.repeat(Constant(2), b.sequence(b.toggle()),
                                                b.setLedThen(PortArgument("LED", "LED+1&2", "0", "W1|W2"), b.color(LedColors.colors[2]),
                                                        b.chain(b.forwardThen(arrayOf<Expression>(Constant(1_000), Constant(100)),
                                                                b.loop(Constant(2), b.sequence(b.toggle()))))))))),
                        b.turnLeftThen(arrayOf<Expression>(Constant(3_000), Constant(100)),
                                b.repeat(Constant(2), b.sequence(b.toggle()),
                                        b.turnRightThen(arrayOf<Expression>(Constant(3_000), Constant(100)),
                                                b.loop(Constant(2), b.sequence(b.toggle())))))))

        val mainProgram = BlockProgram(loop)
        val irqProgram = BlockProgram(null)
        return if (context != null) {
            val projectName = context.getString(R.string.robot_dance)
            Project("RobotDance", projectName, Calendar.getInstance().time, mainProgram,
                    irqProgram, RobotCatalog.createRobotState(RobotType.Skribot), ProjectType.ExampleBlock, RobotType.Skribot, "EXAMPLE_CONFIG_STRING")
        } else {
            val projectName = "no name"
            Project("RobotDance", projectName, Calendar.getInstance().time, mainProgram,
                    irqProgram, RobotCatalog.createRobotState(RobotType.Skribot), ProjectType.ExampleBlock, RobotType.Skribot, "EXAMPLE_CONFIG_STRING")
        }
    }

    fun createAdvancedHandFollower(context: Context?) : Project {
        val b = BlockBuilder

        val input = b.localVar("a")

        val distance = b.sensor("DISTANCE", "d1", "1", "D1")

        val forever = b.infinity()
        // Checks run in this order: above 40 stops and re-reads, above 17 drives forward, below 14
        // backs up, from 14 to 17 inclusive stops with the LED off.
        val farAway = b.greater(input, Constant(40))
        // The value read here is replaced by the read at the top of the next pass, so it never
        // reaches the other checks.
        val stopAndRead = b.stopThen(b.assign(input, distance))
        // At exactly 17 this is false, so a reading of 17 falls through to the last check, as
        // does a reading of 14.
        val beyond17 = b.greater(input, Constant(17))
        // Only the forward branch uses this array; the backward branch builds an equal pair
        // inline.
        val forwardSpeed = arrayOf<Expression>(b.infinity(), Constant(100))
        val led = PortArgument("LED", "LED+1&2", "0", "W1|W2")

        // The last check joins greater-or-equal from or(greater, equal) pairs, so it holds for 14
        // to 17 inclusive. Readings in that range never reach it with any other value, because
        // every other reading is caught by an earlier branch.
        val loop = b.loop(forever,
                b.assignThen(input, distance,
                        b.branch(farAway, stopAndRead,
                                b.ifElse(beyond17,
                                        b.forwardThen(forwardSpeed, b.setLed(led, b.color(LedColors.colors[3]))),
                                        b.ifElse(b.less(input, Constant(14)),
                                                b.backwardThen(arrayOf<Expression>(b.infinity(), Constant(100)),
                                                        b.setLed(PortArgument("LED", "LED+1&2", "0", "W1|W2"), b.color(LedColors.colors[1]))),
                                                b.ifThen(b.and(b.or(b.greater(input, Constant(14)), b.equal(input, Constant(14))),
                                                        b.or(b.less(input, Constant(17)), b.equal(input, Constant(17)))),
                                                        b.stopThen(b.ledOff(PortArgument("LED", "LED+1&2", "0", "W1|W2")))))))))

        val mainProgram = BlockProgram(loop)
        val irqProgram = BlockProgram(null)
        // This Project call passes one argument fewer than the other factories; the two branches
        // differ only in the display name.
        return if (context != null) {
            val projectName = context.getString(R.string.advanced_hand_follower)
            Project("projectAdvancedHandFollower", projectName, Calendar.getInstance().time, mainProgram,
                    irqProgram, RobotCatalog.createRobotState(RobotType.Skribot), ProjectType.ExampleBlock, RobotType.Skribot)
        } else {
            val projectName = "no name"
            Project("projectAdvancedHandFollower", projectName, Calendar.getInstance().time, mainProgram,
                    irqProgram, RobotCatalog.createRobotState(RobotType.Skribot), ProjectType.ExampleBlock, RobotType.Skribot)
        }
    }

    fun createTestProgram(context: Context?) : Project {
        val b = BlockBuilder

        val forever = b.infinity()

        val input1 = b.localVar("a")
        val input2 = b.localVar("b")
        val input3 = b.localVar("c")
        val input4 = b.localVar("d")
        val input5 = b.localVar("e")

        val left = b.sensor("CONTRAST", "l1", "1", "L1")
        val middle = b.sensor("CONTRAST", "l2", "2", "L2")
        val right = b.sensor("CONTRAST", "l3", "3", "L3")

        val distL = b.sensor("DISTANCE", "d1", "1", "D1")
        val distR = b.sensor("DISTANCE", "d2", "2", "D2")

        // All three contrast readings must equal white; one non-white reading makes this false.
        val allWhite = b.and(b.and(b.equal(input1, b.white()), b.equal(input2, b.white())), b.equal(input3, b.white()))
        // far20 is tried first, so far15 only matters when both distances are 20 or less. The
        // robot stops when the larger reading is above 15 and at most 20. Readings 18 and 5 stop,
        // 30 and 5 drive forward, and 10 and 12 back up.
        val far20 = b.or(b.greater(input4, Constant(20)), b.greater(input5, Constant(20)))
        val far15 = b.or(b.greater(input4, Constant(15)), b.greater(input5, Constant(15)))
        // Checked only when allWhite is false, so a pass where all three readings are black
        // reaches the stop-and-blink branch.
        val allBlack = b.and(b.and(b.equal(input1, b.black()), b.equal(input2, b.black())), b.equal(input3, b.black()))
        val led = PortArgument("LED", "LED+1&2", "0", "W1|W2")

        // The distance sensors are read only inside the all-white branch, so input4 and input5
        // keep their last values during other passes. Mixed contrast readings match neither
        // allWhite nor allBlack, and because ifThen has no else, such a pass does nothing after
        // the three reads.
        val loop = b.loop(forever,
                b.assignThen(input1, left,
                        b.assignThen(input2, middle,
                                b.assignThen(input3, right,
                                        b.ifElseChain(allWhite,
                                                b.setLedThen(led, b.color(LedColors.colors[2]),
                                                        b.assignThen(input4, distL,
                                                                b.assignThen(input5, distR,
                                                                        b.ifElseChain(far20, b.forward(arrayOf<Expression>(forever, Constant(100))),
                                                                                b.ifElseChain(far15, b.stop(),
                                                                                        b.backward(arrayOf<Expression>(forever, Constant(100)))))))),
                                                b.ifThen(allBlack,
                                                        b.stopThen(b.sequence(b.group(b.setLedThen(PortArgument("LED", "LED+1&2", "0", "W1|W2"), b.color(LedColors.colors[5]),
                                                                b.delayThen(arrayOf<Expression>(Constant(1_000)),
                                                                        b.toggleThen(b.chain(b.ledOffThen(PortArgument("LED", "LED+1&2", "0", "W1|W2"),
                                                                                b.delay(arrayOf<Expression>(Constant(1_000)))))))))))))))))

        val mainProgram = BlockProgram(loop)
        val irqProgram = BlockProgram(null)
        return if (context != null) {
            val projectName = context.getString(R.string.test_program)
            Project("projectTestProgram", projectName, Calendar.getInstance().time, mainProgram,
                    irqProgram, RobotCatalog.createRobotState(RobotType.Skribot), ProjectType.ExampleBlock, RobotType.Skribot, "EXAMPLE_CONFIG_STRING")
        } else {
            val projectName = "no name"
            Project("projectTestProgram", projectName, Calendar.getInstance().time, mainProgram,
                    irqProgram, RobotCatalog.createRobotState(RobotType.Skribot), ProjectType.ExampleBlock, RobotType.Skribot, "EXAMPLE_CONFIG_STRING")
        }
    }

    fun createVariableExample(context: Context?) : Project {
        val b = BlockBuilder
        val aVar = b.localVar("a")
        val bVar = b.localVar("b")

        // Unlike the other distance sensors in this class, the second argument here is the
        // uppercase "D1", as in the console example.
        val distance = b.sensor("DISTANCE", "D1", "1", "D1")

        // a = 0
        val reset = arrayOf<Expression>(aVar, Constant(0))
        val forever = b.infinity()
        val led = PortArgument("LED", "LED+1&2", "0", "W1|W2")
        val firstColor = b.color(LedColors.colors[0])
        // A reading below 20 counts as close: 19 increments a, 20 does not.
        val isClose = b.less(bVar, Constant(20))
        // a = a + 1
        val increment = arrayOf<Expression>(aVar, b.add(aVar, Constant(1)))

        // setVariable(reset, ...) wraps the forever loop, so a is zeroed once and keeps growing
        // across passes. After the third close reading the inner loop is given a = 3, and on each
        // pass the LED is set back to the first color before the sensor is read.
        val blocks = b.setVariable(reset,
                b.loop(forever,
                        b.setLedThen(led, firstColor,
                                b.assignThen(bVar, distance,
                                        b.ifThen(isClose,
                                                b.setVariable(increment,
                                                        b.setLedThen(PortArgument("LED", "LED+1&2", "0", "W1|W2"), b.color(LedColors.colors[1]),
                                                                b.loop(aVar,
                                                                        b.toggleThen(b.delayThen(arrayOf<Expression>(Constant(200)),
                                                                                b.sequence(b.delay(arrayOf<Expression>(Constant(200))))))))))))))

        // Without a Context the name falls back to a fixed string.
        return Project("Variable Example", context?.getString(R.string.example_variables) ?: "no name",
                Calendar.getInstance().time, BlockProgram(blocks), BlockProgram(null),
                RobotCatalog.createRobotState(RobotType.Skribot), ProjectType.ExampleBlock,
                RobotType.Skribot, "EXAMPLE_CONFIG_STRING")
    }

    /**
     * Every call refills the list with all eight examples and returns the same list instance.
     */
    fun loadExamples(context: Context?): ArrayList<Project> {
          // Clearing first keeps repeated calls at eight entries instead of appending duplicates.
          // Because the same list is returned, a caller holding an earlier result sees its
          // contents replaced.
          projects.clear()
          // The list order is the call order below: the line follower is first, the console
          // example seventh and the variable example last.
          projects.add(createLineFollower(context))
          projects.add(createObstacles(context))
          projects.add(createHandFollower(context))
            projects.add(createRobotDance(context))
          projects.add(createAdvancedHandFollower(context))
            projects.add(createTestProgram(context))
          projects.add(createConsoleExample(context))
            projects.add(createVariableExample(context))
          return projects
    }
}
