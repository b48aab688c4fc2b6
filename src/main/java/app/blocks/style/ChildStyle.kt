package app.blocks.style

import com.daftmobile.Skribots.v2.R

/**
 * How a parent shows one parameter slot: the colour resource, the kind of value ("time", "speed",
 * "angle", ...), a label, the unit, the limits, the label string shown before the slot, and whether
 * the slot takes the width of a value (label-only slots do not).
 * Times are stored in thousandths of a second, so a "time" slot shows decimals.
 */
data class ChildStyle(
    val color: Int,
    val type: String? = null,
    val label: String? = null,
    val unit: String? = null,
    val min: Int? = null,
    val max: Int? = null,
    var labelRes: Int = R.string.empty,
    val consumesSize: Boolean = true
) {
    val isDecimal: Boolean get() = type == "time"

    companion object {
        fun empty() = ChildStyle(0)
    }
}
