/*
 * Turns two joystick axis fractions into an "M" motor command carrying two integer values.
 */
package app.gripper

object CommandEncoder {
    fun encode(joystickData: JoystickData): String {
        val left = scaleFraction(joystickData.left)
        val right = scaleFraction(joystickData.right)
        return """M
${left.toInt()} ${right.toInt()}
"""
    }

    /**
     * Values are truncated by toInt: 0.2 gives 70+30=100, 0.8 gives 250+144=394, and exactly 0.5
     * gives 250.
     */
    private fun scaleFraction(inputFraction: Float) = when {
        inputFraction < 0.5 -> 70f + 150 * inputFraction
        inputFraction > 0.5 -> 250f + 180 * inputFraction
        else -> 250f
    }
}
