/*
 * Holds the process-wide RobotInfoProvider in the companion: setRobotInfo and its alias forms
 * replace it with a RobotInfoProviderImpl for a new RobotInfo, and get returns it, first creating
 * the "No Robot" one if nothing was set.
 */
package app.robot

import app.blocks.ButtonPort
import app.model.RobotInfo
import app.model.RobotType
import com.garvenia.robots.model.Presenter
import com.garvenia.robots.model.Sensor
import kotlin.UninitializedPropertyAccessException
import io.reactivex.Observable

interface RobotInfoProvider {

    companion object {

        private var provider: RobotInfoProvider? = null

        fun setRobotInfo(robotInfo: RobotInfo) {
            // Each call builds a new provider, so earlier subscribers keep the lists they already
            // received.
            provider = RobotInfoProviderImpl(robotInfo, RobotProxy.value)
        }

        // The forms of the editor's callers.
        val holder get() = this
        fun set(robotInfo: RobotInfo) = setRobotInfo(robotInfo)
        fun setRobotType(robotType: RobotType?) = setRobotInfo(RobotCatalog.createRobotState(robotType).info)

        fun get(): RobotInfoProvider {
            if (provider == null) {
                setRobotInfo(RobotCatalog.createRobotState(null).info)
            }
            return provider ?: throw UninitializedPropertyAccessException()
        }
    }

    val buttons: Observable<List<ButtonPort>>
    val sensors: Observable<List<Sensor>>
    val presenters: Observable<List<Presenter>>
}
