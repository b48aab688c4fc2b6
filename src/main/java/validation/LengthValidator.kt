/*
 * Checks a name's UTF-8 byte length against an inclusive range and returns at most one error.
 */
package validation

import com.daftmobile.Skribots.v2.R
import app.support.TextSource

class LengthValidator(private val allowedBytesRange: IntRange) : Validator {
    override fun validate(newName: String): List<ValidationError> {
        // Bytes are counted, not characters, so with 1..3 "ab" (2 bytes) passes but "éé" (4 bytes)
        // is too long.
        val bytes = newName.toByteArray(Charsets.UTF_8)

        return when {
            bytes.size < allowedBytesRange.start -> {
                listOf(ValidationError(TextSource.fromStringRes(R.string.robot_name_too_short_message)))
            }
            bytes.size > allowedBytesRange.endInclusive -> {
                listOf(ValidationError(TextSource.fromStringRes(R.string.robot_name_too_long_message)))
            }
            else -> emptyList()
        }
    }
}
