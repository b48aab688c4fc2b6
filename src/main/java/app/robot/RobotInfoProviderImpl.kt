package app.robot

import app.blocks.ButtonPort
import app.model.RobotInfo
import com.garvenia.robots.model.Presenter
import com.garvenia.robots.model.Sensor
import y9.m_2

/**
 * Initial lists come from robotInfo at construction. A different RobotInfo needs a new instance,
 * which setRobotInfo creates.
 */
class RobotInfoProviderImpl(private val robotInfo: RobotInfo,
                            private val robotProxy: RobotProxy) : RobotInfoProvider {

    private val sensorsSubject = m_2.d0<List<Sensor>>(robotInfo.sensors)
    private val presentersSubject = m_2.d0<List<Presenter>>(robotInfo.presenters)
    private val buttonsSubject = m_2.d0<List<ButtonPort>>(robotInfo.buttons)

    override val buttons: m_2<List<ButtonPort>> get() = buttonsSubject
    override val sensors: m_2<List<Sensor>> get() = sensorsSubject
    override val presenters: m_2<List<Presenter>> get() = presentersSubject
}
