/*
 * Holds a color as hue, saturation and value in one float array. The values are clamped when the
 * object is built and on every setHsv call, and the class converts to and from Android color ints.
 */
package app.graphics

import android.graphics.Color

class HsvColor(hue: Float = 0F, saturation: Float = 0F, value: Float = 0F) {
    private fun clampHue(hue: Float) = clamp(hue, 0F, 360F)

    private fun clampSaturation(saturation: Float) = clampValue(saturation)

    private fun clampValue(value: Float) = clamp(value, 0F, 1F)

    private val hsv = floatArrayOf(clampHue(hue), clampSaturation(saturation), clampValue(value))
    val hue
        get() = hsv[0]
    val saturation
        get() = hsv[1]

    fun toColor(): Int = Color.HSVToColor(hsv)

    fun setHsv(hue: Float = this.hue, saturation: Float = this.saturation, value: Float = this.hsv[2]) {
        hsv[0] = clampHue(hue)
        hsv[1] = clampSaturation(saturation)
        hsv[2] = clampValue(value)
    }

    /**
     * colorToHSV writes straight into the array and skips the clamps.
     */
    fun setFromColor(rgb: Int) = Color.colorToHSV(rgb, hsv)
}
