package app.robot

import app.blocks.ButtonPort
import app.model.RobotInfo
import com.garvenia.robots.model.Presenter
import com.garvenia.robots.model.Sensor
import kotlin.UninitializedPropertyAccessException
import y9.m_2

interface RobotInfoProvider {

    companion object {

        /**
         * Replaced as a whole on every setRobotInfo call.
         */
        private var provider: RobotInfoProvider? = null

        fun setRobotInfo(robotInfo: RobotInfo) {
            provider = RobotInfoProviderImpl(robotInfo, RobotProxy.value)
        }

        /**
         * Falls back to the "No Robot" info, so a provider always exists before it is returned.
         */
        fun get(): RobotInfoProvider {
            if (provider == null) {
                setRobotInfo(RobotCatalog.createRobotState(null).info)
            }
            return provider ?: throw UninitializedPropertyAccessException()
        }
    }

    val buttons: m_2<List<ButtonPort>>
    val sensors: m_2<List<Sensor>>
    val presenters: m_2<List<Presenter>>
}
