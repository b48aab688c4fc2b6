package sensors

import app.model.RobotType
import app.robot.RobotCatalog
import com.garvenia.robots.model.Sensor

/**
 * The sensors the catalog gives the robot types, for when the connected robot reports none of a
 * needed type.
 */
object DefaultSensors {
    fun getSensors(): List<Sensor> =
        RobotType.values().flatMap { RobotCatalog.createRobotState(it).info.sensors }
}
