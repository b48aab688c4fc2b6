// Stand-in for the robot's firmware: the BLE robot is a device that these machines lack. It parses
// each text that the app writes and answers by the protocol that the app's own code shows
// (RobotConnectionService's handshake, programs, arena motor and gripper commands, calibration,
// firmware upload). Written from the app's callers only; it runs no program, it only checks its form.
package robot.standin

import java.io.ByteArrayOutputStream

/** One notification of the robot; [afterRun] ones come when the program has run, the others at once. */
class Reply(val text: String, val afterRun: Boolean = false)

class StandInFirmware {
    /** Answer to "V": "VERSION:<version>". */
    @Volatile var version = "3.1"
    /** Answer to "v": "F_VERSION:<firmwareVersion>". */
    @Volatile var firmwareVersion = "3.4"
    /** Answer to "L": the level as plain digits. */
    @Volatile var batteryLevel = 87

    /** The last layout header line ("H ...") received, without its newline. */
    var layout: String? = null
        private set
    /** True from "U" to the next text: binary writes are then chunks of a firmware image. */
    var uploading = false
        private set
    /** Bumped by each program and by "END": only the current program's DONE is sent. */
    @Volatile var run = 0
        private set
    private val image = ByteArrayOutputStream()
    /** The bytes of the firmware image received since the last "U". */
    val uploadedImage: ByteArray get() = image.toByteArray()

    /** The replies to one text write; none for what the firmware does not understand. */
    fun receiveText(text: String): List<Reply> {
        uploading = false
        val lines = text.split("\n").toMutableList()
        if (lines.last().isEmpty()) lines.removeAt(lines.size - 1)
        while (lines.isNotEmpty() && (lines[0] == "H" || lines[0].startsWith("H "))) layout = lines.removeAt(0)
        val command = lines.firstOrNull() ?: return emptyList()
        val args = lines.drop(1)
        return when {
            command == "BEGIN" -> {
                run++
                if (isProgram(args)) listOf(Reply("OK"), Reply("DONE", afterRun = true)) else listOf(Reply("ERROR"))
            }
            args.isNotEmpty() -> when {
                command == "M" && args.size == 1 && motors.matches(args[0]) -> listOf(Reply("OK"))
                command == "G" && args.size == 1 && args[0] in gripper -> listOf(Reply("OK"))
                else -> emptyList()
            }
            command == "V" -> listOf(Reply("VERSION:$version"))
            command == "v" -> listOf(Reply("F_VERSION:$firmwareVersion"))
            command == "L" -> listOf(Reply("$batteryLevel"))
            command == "END" -> {
                run++
                listOf(Reply("OK"))
            }
            calibration.matches(command) -> listOf(Reply("COK"))
            command == "U" -> {
                uploading = true
                image.reset()
                listOf(Reply("READY FOR BINARY FILE"))
            }
            else -> emptyList()
        }
    }

    /** A binary write is one chunk of the firmware image while uploading; else it is not understood. */
    fun receiveBytes(data: ByteArray): List<Reply> {
        if (!uploading) return emptyList()
        image.write(data)
        return listOf(Reply("OK"))
    }

    // BEGIN, listing lines "<n> <OP> <args>" (blank ones too, as ProgramWriter leaves between blocks),
    // then RUN_O as the last line.
    private fun isProgram(lines: List<String>): Boolean =
        lines.lastOrNull() == "RUN_O" && lines.dropLast(1).all { it.isBlank() || listingLine.matches(it) }

    private companion object {
        val listingLine = Regex("\\d+ [A-Z]+( .*)?")
        val motors = Regex("-?\\d+ -?\\d+")
        val gripper = setOf("1", "2", "3", "4")
        val calibration = Regex("C (W|B|M -?\\d+ -?\\d+ [01] [01])")
    }
}
