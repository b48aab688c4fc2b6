/*
 * Describes one calibration screen: its text, image, button label, cancel visibility and animation
 * flag.
 */
package calibration

class CalibrationStep(
    val textRes: Int,
    val imageRes: Int,
    val nextButtonTextRes: Int,
    val cancelButtonVisibility: Int,
    val animate: Boolean
)
