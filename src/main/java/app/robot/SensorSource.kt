/*
 * Offers the current robot's sensors as a plain list.
 */
package app.robot

import com.garvenia.robots.model.Sensor
import app.support.OverridableLazy

interface SensorSource {

    companion object : OverridableLazy<SensorSource>({ SensorSourceImpl() })

    val sensors: List<Sensor>

    class SensorSourceImpl : SensorSource {

        // Read from the current provider on each access; blockingFirst returns at once because
        // Observable.just emits on subscription.
        override val sensors: List<Sensor> get() = RobotInfoProvider.get().sensors.blockingFirst()
    }
}
