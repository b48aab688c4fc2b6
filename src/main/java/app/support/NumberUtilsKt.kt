/*
 * Converts between stored integer thousandths and the number the user sees. Decimals are stored
 * times 1000, so 1.5 is kept as 1500.
 */
package app.support

fun Number.toFormattedNumber(isDecimal: Boolean): Number {
    return if (isDecimal) thousandthsToFloat(toFloat()) else this
}

fun String.parseNumber(isDecimal: Boolean): Int {
    return if (isDecimal) {
        // Commas are accepted, so "2,5" gives 2500. Bad text gives 0, and truncation turns
        // "0.0019" into 1.
        replace(",", ".").toFloatOrNull()?.let(::floatToThousandths) ?: 0
    } else {
        // "2.5" or "" gives 0.
        toIntOrNull() ?: 0
    }
}

/**
 * The call form of toFormattedNumber that the view models use.
 */
object ValueConverter {
    fun convert(value: Number, isDecimal: Boolean): Number = value.toFormattedNumber(isDecimal)
}

private fun thousandthsToFloat(value: Float): Float {
    return value.div(1000)
}

private fun floatToThousandths(value: Float): Int {
    return (value * 1000).toInt()
}
