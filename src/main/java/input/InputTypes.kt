package input

import androidx.annotation.DrawableRes
import app.blocks.ButtonPort
import app.blocks.Expression
import app.blocks.InputNode
import com.daftmobile.Skribots.v2.R

/**
 * The kind of input a sensor read takes its value from: "button", or the sensor type in lower case
 * ("distance", "contrast", "pinint", ...); null for anything else.
 */
fun inputType(input: Expression?): String? = when (input) {
    is ButtonPort -> "button"
    is InputNode -> input.type.lowercase()
    else -> null
}

/**
 * The icon of a sensor-read block, the same the shelf shows for that read.
 */
@DrawableRes
fun inputLabel(input: Expression): Int = when (inputType(input)) {
    "button" -> R.drawable.ic_read_button_state
    "distance" -> R.drawable.ic_ikonka_linijka_cm
    "contrast" -> R.drawable.ic_read_distance
    "pinint" -> R.drawable.ic_gpio_type_digital_read
    else -> throw UnsupportedOperationException("Unsupported input type")
}
