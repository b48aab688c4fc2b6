/*
 * Accepts names made of non-whitespace characters and plain spaces that hold at least one
 * non-space.
 */
package validation

import com.daftmobile.Skribots.v2.R
import java.util.regex.Pattern
import app.support.TextSource

class WhitespaceValidator : Validator {

    /**
     * "a b" matches, while empty, all-space or tab-containing names fail.
     */
    private val pattern = Pattern.compile("[\\S ]*\\S[\\S ]*")

    override fun validate(newName: String): List<ValidationError> =
            if (pattern.matcher(newName).matches()) emptyList()
            else listOf(ValidationError(TextSource.fromStringRes(R.string.whitespace_robot_name_message)))

}
