/*
 * Supplies the robot's presenters, with a replaceable default read from the robot info provider.
 */
package app.robot

import com.garvenia.robots.model.Presenter
import app.support.OverridableLazy

interface PresenterProvider {

    val presenters: List<Presenter>

    class DefaultPresenterProvider : PresenterProvider {
        // Blocks the caller until the first presenter list is emitted.
        override val presenters: List<Presenter>
            get() = RobotInfoProvider.get().presenters.blockingFirst()
    }

    companion object PROVIDER : OverridableLazy<PresenterProvider>(::DefaultPresenterProvider)

}
