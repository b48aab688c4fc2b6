package app.project

import app.blocks.BlockProgram
import app.model.Project
import app.model.RobotInfo
import app.model.RobotType
import app.support.OverridableLazy
import gpio.PinType
import hardware.config.HardwareDevice
import io.reactivex.Completable
import reactive.DeviceListState

interface RobotApi {

    fun selectDevice(deviceId: Int)

    fun getPinNames(pinType: PinType): Array<String>

    /**
     * The upload is asynchronous; it finishes or fails through the returned Completable.
     */
    fun uploadProgram(program: BlockProgram, irqProgram: BlockProgram, fromUndoRedoAction: Boolean): Completable

    fun setPinTypes(pinTypes: Array<PinType>)

    fun setRobotConfig(config: RobotInfo)

    fun getRobotInfo(): RobotType?

    fun isReady(): Boolean

    fun reset()

    fun getInstructions(): List<HardwareDevice>

    fun getBleType(device_ble_type: Char): Int

    fun setCurrentState(project: Project, fromUndoRedoAction: Boolean)

    fun getRobotState(): RobotInfo

    fun getProgram(): BlockProgram

    fun getIrqProgram(): BlockProgram

    fun getPortNames(): Array<String>

    fun getTempProgram(): BlockProgram

    fun getSerialProgram(): BlockProgram

    fun getCurrentState(): Project

    fun getBusyState(): DeviceListState<Boolean>

    fun getConnectionFlow(): DeviceListState<Pair<Boolean, Boolean>>

    fun getModeState(): DeviceListState<Mode>

    fun getVersion(): String

    fun isRunning(): Boolean

    enum class Mode {
        Normal, Irq, Serial,
    }

    /**
     * The companion is the shared default instance, built by the ProjectViewModelImpl factory
     * passed to OverridableLazy.
     */
    companion object Default : OverridableLazy<RobotApi>({ ProjectViewModelImpl() })
}
