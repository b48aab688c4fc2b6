/*
 * Declares what the app uses on a robot project: picking a device and pin names, uploading the
 * main and interrupt block programs together, setting robot configuration and project state, and
 * watching the busy, connection and mode streams. The companion Default wraps a factory that
 * builds ProjectViewModelImpl in OverridableLazy.
 */
package app.project

import app.blocks.BlockProgram
import app.model.Project
import app.model.RobotInfo
import app.model.RobotType
import app.support.OverridableLazy
import gpio.PinType
import hardware.config.HardwareDevice
import io.reactivex.Completable
import io.reactivex.Observable

interface RobotApi {

    fun selectDevice(deviceId: Int)

    fun getPinNames(pinType: PinType): Array<String>

    /**
     * The fromUndoRedoAction flag is also taken by setCurrentState, so callers pass it on both
     * paths.
     */
    fun uploadProgram(program: BlockProgram, irqProgram: BlockProgram, fromUndoRedoAction: Boolean): Completable

    var pinTypes: Array<PinType>

    fun setRobotConfig(config: RobotInfo)

    val robotInfo: RobotType?

    val isReady: Boolean

    fun reset()

    val instructions: MutableList<HardwareDevice>

    fun getBleType(device_ble_type: Char): Int

    fun setCurrentState(project: Project, fromUndoRedoAction: Boolean)

    val robotState: RobotInfo

    val program: BlockProgram?

    val irqProgram: BlockProgram

    val portNames: Array<String>

    val tempProgram: BlockProgram

    val serialProgram: BlockProgram?

    val currentState: Project

    val busyState: Observable<Boolean>

    /**
     * Each emission carries two boolean flags in one pair.
     */
    val connectionFlow: Observable<Pair<Boolean, Boolean>>

    val modeState: Observable<Mode>

    val version: String

    fun isRunning(): Boolean

    /**
     * These are the values that modeState emits.
     */
    enum class Mode {
        Normal, Irq, Serial,
    }

    companion object Default : OverridableLazy<RobotApi>({ ProjectViewModelImpl() })
}
