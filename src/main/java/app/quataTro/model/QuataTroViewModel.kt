package app.quataTro.model

import app.support.TextSource
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * The model of the robot rename page: the robot's current name, the robot's name rules and the
 * rename itself.
 */
interface QuataTroViewModel {

    /** The robot's name as the connection service last reported it. */
    fun getDefaultName(): String

    /** Completes when the name passes the robot's name rules, and fails when it breaks one. */
    fun applyRename(name: String): Completable

    /** True while a rename runs. */
    fun navigationDisabled(): Observable<Boolean>

    /** The message of the first rule that the last name broke; an empty text when it broke none. */
    fun nameErrors(): Observable<TextSource>

    fun start()

    fun stop()
}
