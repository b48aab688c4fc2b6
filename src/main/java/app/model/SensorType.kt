/*
 * Maps each sensor kind to an icon drawable and a color resource, exposed read-only through icon
 * and color.
 */
package app.model

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.daftmobile.Skribots.v2.R

enum class SensorType(@DrawableRes private val iconRes: Int, @ColorRes private val colorRes: Int) {
    DISTANCE(R.drawable.ic_sensor_type_distance, R.color.sensor_color_distance),
    ENGINE(R.drawable.ic_sensor_type_engine, R.color.sensor_color_engine),
    LED(R.drawable.ic_sensor_type_led, R.color.sensor_color_led),
    MATRIX(R.drawable.ic_sensor_type_matrix, R.color.sensor_color_matrix),
    BUZZER(R.drawable.ic_sensor_type_buzzer, R.color.sensor_color_buzzer),
    GRIPPER(R.drawable.ic_sensor_type_gripper, R.color.sensor_color_gripper),
    BUTTON(R.drawable.ic_sensor_type_button, R.color.sensor_color_button),
    CONTRAST(R.drawable.ic_sensor_type_contrast, R.color.sensor_color_contrast),
    /**
     * SERVO uses its own icon and a color resource from a different naming scheme than the others.
     */
    SERVO(R.drawable.ic_servo, R.color.servoColor),
    /**
     * GPIO and PININT share the proto controller icon and color, so they cannot be told apart by
     * these two values.
     */
    GPIO(R.drawable.ic_skricontroller_proto_icon, R.color.project_type_skricontroller_proto),
    PININT(R.drawable.ic_skricontroller_proto_icon, R.color.project_type_skricontroller_proto);

    val icon get() = iconRes
    val color get() = colorRes
}
