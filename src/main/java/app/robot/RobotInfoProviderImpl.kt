/*
 * Exposes one RobotInfo's buttons, sensors and presenters as observables.
 */
package app.robot

import app.blocks.ButtonPort
import app.model.RobotInfo
import com.garvenia.robots.model.Presenter
import com.garvenia.robots.model.Sensor
import io.reactivex.Observable

class RobotInfoProviderImpl(private val robotInfo: RobotInfo,
                            private val robotProxy: RobotProxy) : RobotInfoProvider {

    /**
     * Observable.just emits the list captured at construction to each subscriber and then
     * completes, so a different robot needs a new instance through RobotInfoProvider.setRobotInfo.
     */
    private val sensorsSubject = Observable.just<List<Sensor>>(robotInfo.sensors)
    private val presentersSubject = Observable.just<List<Presenter>>(robotInfo.presenters)
    private val buttonsSubject = Observable.just<List<ButtonPort>>(robotInfo.buttons)

    override val buttons: Observable<List<ButtonPort>> get() = buttonsSubject
    override val sensors: Observable<List<Sensor>> get() = sensorsSubject
    override val presenters: Observable<List<Presenter>> get() = presentersSubject
}
