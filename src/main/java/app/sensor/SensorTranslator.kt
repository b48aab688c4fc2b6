package app.sensor

import app.support.OverridableLazy
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.model.Sensor

/**
 * Names a sensor type for the sensor picker's rows: a string resource, or R.string.empty for a
 * type that gets no subtitle.
 */
class SensorTranslator {
    fun getResId(type: Sensor.Type): Int = when (type) {
        Sensor.Type.DISTANCE -> R.string.sensor_name_distance
        Sensor.Type.CONTRAST -> R.string.sensor_name_line
        Sensor.Type.TEMPERATURE -> R.string.sensor_name_temperature
        else -> R.string.empty
    }

    companion object : OverridableLazy<SensorTranslator>({ SensorTranslator() })
}
