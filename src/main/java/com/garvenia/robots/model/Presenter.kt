/*
 * A port-bound element that holds its type, port id, display name and the ports it depends on. It
 * is Serializable, so it can be passed between components.
 */
package com.garvenia.robots.model

import com.daftmobile.Skribots.v2.R
import java.io.Serializable

data class Presenter(
    val type: Type, val portId: String, val visibleName: String,
    val dependsOnPort: List<String>
): Serializable {
    /**
     * For ["A", "B"] this gives "A|B", and for an empty list an empty string.
     */
    val portNames: String
        get() = dependsOnPort.joinToString("|")

    /**
     * Each type has an ordering value, shared by several types, and a string resource id.
     */
    enum class Type(val ordering: Int, val screenType: Int): Serializable {
        MATRIX(0, R.string.change_presenter_matrix_title),
        ENGINE(1, R.string.change_presenter_engine_title),
        ENGINE2(1, R.string.change_presenter_engine_title),
        LED(1, R.string.change_presenter_led_title),
        GRIPPER(1, R.string.empty),
        SERVO(1, R.string.change_presenter_servo_title),
        PININT(1, R.string.pin_int_type_info),
        BUZZER(2, R.string.empty),
        UNKNOWN(3, R.string.empty),
        RANDOM(3, R.string.empty),
        GPIO(1, R.string.gpio_select)
    }

    override fun toString(): String {
        // MATRIX on port "3" gives "matrix_3", lowercased with the default locale.
        return "${type.name.lowercase(java.util.Locale.getDefault())}_${portId}"
    }
}
