/*
 * Holds one loaded project and exposes it through the RobotApi interface, keeping two
 * block-program histories, one for each editing mode. setCurrentState must run first: it fills the
 * lateinit project, seeds both histories and parses the pin configuration. Mode changes, history
 * moves and saves are published through Rx subjects, and several property getters change state
 * when read. Saves go to the ProjectRepository; some are returned as a Completable for the caller
 * to subscribe to, others are subscribed to here.
 */
package app.project

import app.blocks.BlockProgram
import app.data.ProjectRepository
import app.model.Project
import app.model.ProjectType
import app.model.Robot
import app.model.RobotInfo
import app.model.RobotType
import app.robot.RobotInfoProvider
import app.support.NavigationHistory
import app.support.ioToMainCompletable
import com.daftmobile.Skribots.v2.R
import gpio.PinType
import hardware.config.DeviceType
import hardware.config.HardwareDevice
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.Observable
import io.reactivex.Completable

class ProjectViewModelImpl : RobotApi {

    private val repository = ProjectRepository.provider.get()
    /**
     * Starts in Normal, and distinctUntilChanged on modeState hides repeated selections of the
     * same mode.
     */
    private val programModeSubject: BehaviorSubject<RobotApi.Mode> = BehaviorSubject.createDefault(RobotApi.Mode.Normal)
    /**
     * The pair is (stack.hasBack(), stack.hasForward()) for the stack of the current mode, and
     * (false, false) when the mode has no stack.
     */
    private val undoRedoVisibilitySubject: BehaviorSubject<Pair<Boolean, Boolean>> = BehaviorSubject.createDefault(false to false)
    private val savedSubject: PublishSubject<Boolean> = PublishSubject.create<Boolean>()

    private var syncPending = false

    override val modeState: Observable<RobotApi.Mode> = programModeSubject.distinctUntilChanged()
    override val connectionFlow: Observable<Pair<Boolean, Boolean>> = undoRedoVisibilitySubject.distinctUntilChanged()

    /**
     * Emits only when reset() is called, always with true; a PublishSubject replays nothing to
     * late subscribers.
     */
    override val busyState: Observable<Boolean> = savedSubject

    private val normalStack = NavigationHistory(3)
    private val irqStack = NavigationHistory(3)

    /**
     * Calls forward() on the normal history only when hasForward() is true, so reading this at the
     * end of the history gives null.
     */
    private val undoProgram: BlockProgram?
        get() = if (normalStack.hasForward()) normalStack.forward() else null

    private val undoIrqProgram: BlockProgram?
        get() = if (irqStack.hasForward()) irqStack.forward() else null

    private val redoProgram: BlockProgram?
        get() = if (normalStack.hasBack()) normalStack.back() else null

    private val redoIrqProgram: BlockProgram?
        get() = if (irqStack.hasBack()) irqStack.back() else null

    private fun updateUndoRedoVisibility() {
        val stack = when (programModeSubject.value) {
            RobotApi.Mode.Normal -> normalStack
            RobotApi.Mode.Irq -> irqStack
            else -> null
        }
        if (stack == null) {
            undoRedoVisibilitySubject.onNext(false to false)
        } else {
            undoRedoVisibilitySubject.onNext(stack.hasBack() to stack.hasForward())
        }
    }

    /**
     * In Normal mode this reads the normal history through forward(), in Irq mode the irq history,
     * and in any other mode it gives null; each read also republishes the undo/redo flags.
     */
    override val program: BlockProgram?
        get() = when (programModeSubject.value) {
            RobotApi.Mode.Normal -> undoProgram
            RobotApi.Mode.Irq -> undoIrqProgram
            else -> null
        }.also {
            updateUndoRedoVisibility()
        }

    override val irqProgram: BlockProgram
        get() = project.irq

    /**
     * Moves back through the history of the current mode, mirroring program, and also republishes
     * the flags.
     */
    override val serialProgram: BlockProgram?
        get() = when (programModeSubject.value) {
            RobotApi.Mode.Normal -> redoProgram
            RobotApi.Mode.Irq -> redoIrqProgram
            else -> null
        }.also {
            updateUndoRedoVisibility()
        }

    override val tempProgram: BlockProgram
        get() = project.program

    override val robotState: RobotInfo
        get() = project.robot.info

    override val portNames: Array<String>
        get() {
            // A null user_variables list comes back as an empty array.
            return project.user_variables ?: emptyArray()
        }

    /**
     * Ids that match none of the three branches leave the mode as it is, but the flags are still
     * republished.
     */
    override fun selectDevice(id: Int) {
        when(id) {
            R.id.serial_mode -> programModeSubject.onNext(RobotApi.Mode.Serial)
            R.id.synchronous_check -> programModeSubject.onNext(RobotApi.Mode.Normal)
            R.id.asynchronous_check -> programModeSubject.onNext(RobotApi.Mode.Irq)
        }
        updateUndoRedoVisibility()
    }

    /**
     * Index i of pinTypes is paired with index i of pinIds. For example, if pinTypes[0] is
     * DIGITAL_READ, asking for DIGITAL_READ gives ["39"], while ALL gives all 16 ids.
     */
    override fun getPinNames(pinType: PinType): Array<String> {
        var response: Array<String> = emptyArray()
        for (i in (0 until pinTypes.size )) {
            if (pinTypes[i] == pinType || pinType == PinType.ALL) {
                response += pinIds[i].toString()
            }
        }
        return response
    }

    /**
     * Edits not made by undo/redo are pushed onto the history of the current mode: the main
     * program in Normal, the irq program in Irq, and nothing in any other mode. The returned
     * Completable does nothing until it is subscribed to.
     */
    override fun uploadProgram(program: BlockProgram, irqProgram: BlockProgram, fromUndoRedoAction: Boolean): Completable {
        if (!fromUndoRedoAction) {
            when (programModeSubject.value) {
                RobotApi.Mode.Normal -> normalStack.navigateTo(program)
                RobotApi.Mode.Irq -> irqStack.navigateTo(irqProgram)
                else -> {}
            }
            updateUndoRedoVisibility()
        }

        val updatedProject = project.copy(
                program = program,
                irq = irqProgram
        )

        return repository.saveProjectAndUpdateDate(updatedProject)
    }

    /**
     * Subscribes at once and drops both success and error.
     */
    private fun saveProject(project: Project) {
        repository.saveProjectAndUpdateDate(project)
                .ioToMainCompletable()
                .subscribe({
                }, {
                })
    }

    private fun saveRobotInfo(projectId: String, info: RobotInfo) {
        saveRobotInfo(projectId, project.robot.copy(info = info.copy()))
    }

    /**
     * The in-memory project is replaced before the repository call, so later reads see the new
     * robot even if attaching it fails.
     */
    private fun saveRobotInfo(projectId: String, robot: Robot) {
        project = project.copy(robot = robot)

        repository.attachRobot(projectId, robot)
                .ioToMainCompletable()
                .subscribe({
                }, {
                })
    }

    override fun setRobotConfig(newRobotInfo: RobotInfo) {
        saveRobotInfo(project.id, newRobotInfo)
        RobotInfoProvider.setRobotInfo(newRobotInfo)
    }

    override val robotInfo: RobotType
        get() = project.robotType

    /**
     * Acts as a one-shot flag: the first read after a synced setCurrentState clears syncPending
     * and reports whether this is a Program project for MyRobot. Every later read gives false
     * until the next sync.
     */
    override val isReady: Boolean
        get() =
            if (syncPending) {
                syncPending = false
                project.let {
                    it.projectType == ProjectType.Program &&
                            it.robotType == RobotType.MyRobot
                }
            } else {
                false
            }

    override fun reset() {
        savedSubject.onNext(true)
    }

    val pinIds : Array<Int> = arrayOf<Int>(39,36,34,33,32,25,26,19,18,17,16,15,13,12,5,2)
    /**
     * Starts with all 16 slots EMPTY, one for each entry of pinIds.
     */
    override var pinTypes: Array<PinType> = Array<PinType> (16) {PinType.EMPTY}

    /**
     * Gives the lowest id not yet used by devices with this display code. Ids [0,1,3] give 2
     * because index 2 holds 3; ids [0,1,2] have no gap and give 3; no matching device gives 0.
     */
    override fun getBleType(deviceBleType: Char): Int {
        val idList : List<Int> = instructions.filter{it.displayCode == deviceBleType}.sortedBy { it.id }.map{device -> device.id}

        if(idList.size == 0) return 0

        idList.forEachIndexed{ index, id ->
            if(idList[index] != index){
                return index
            } }
        val instructionList =  instructions.filter{it.displayCode == deviceBleType}.sortedBy { it.id }
        return instructionList.last().id+1
    }

    override val instructions: MutableList<HardwareDevice> = mutableListOf<HardwareDevice>()

    override fun isRunning():Boolean {
        return project.projectType == ProjectType.Program && project.robotType == RobotType.MyRobot
    }


    private lateinit var project: Project
    /**
     * Both histories are cleared and seeded with the project's own programs, and the mode goes
     * back to Normal, so undo/redo start over for every project loaded.
     */
    override fun setCurrentState(project: Project, sync:Boolean) {
        this.project = project
        normalStack.clear()
        irqStack.clear()
        normalStack.navigateTo(project.program)
        irqStack.navigateTo(project.irq)
        programModeSubject.onNext(RobotApi.Mode.Normal)
        undoRedoVisibilitySubject.onNext(false to false)
        // A sync save also arms isReady for a single read.
        if (sync) {
            syncPending = sync
            saveProject(project)
        }
        if (project.robotType == RobotType.SkriControllerProto) {
            loadPinConfigs()
            version
            println("")
        }
    }

    /**
     * Builds the "H " header followed by each device's display string, the same form that
     * loadPinConfigs reads.
     */
    override val version : String
        get() {
            var info = "H "
            instructions.forEach {
                info += it.toDisplayString()
            }
            return info
        }


    override val currentState: Project
        get() {
            return project
        }

    /**
     * Rebuilds instructions from configString; "H \n" means no devices, so the list stays empty.
     */
    fun loadPinConfigs() {
        instructions.clear()
        val s = project.configString

        if (s == "H \n") {
            return
        }

        val parts = s.split(" ")

        // Each entry: type code with id, its pin values, then a pin type or a sequence number and a name
        var i = 1
        while (i < parts.lastIndex - 1) {
            // The first character of the token picks the device type and the rest of the token is
            // its numeric id.
            instructions.add(HardwareDevice(HardwareDevice.typeFromCode(parts[i][0]), parts[i].drop(1).toInt()))

            instructions.last().configure()
            // One pin value is read for each signal name; valuesNum counts down while signalId
            // counts up from 0.
            var valuesNum = instructions.last().signalNames.size
            while (valuesNum != 0) {
                val signalId = instructions.last().signalNames.size - valuesNum
                instructions.last().pinValues[signalId] = parts[++i].toInt()
                valuesNum--
            }

            when (instructions.last().type) {
                DeviceType.PIN_OPERATION -> {
                    instructions.last().pinType = pinTypeFromId(parts[++i].toInt())
                }
                else -> {
                    instructions.last().sequenceNumber = parts[++i].toInt()
                    instructions.last().userDeviceName = parts[++i]
                }
            }

            // Steps past the last token of this entry so the loop starts on the next device's type
            // token.
            i++
        }

    }

    /**
     * Ids 1 to 6 map to concrete pin types; 0 and any other id give EMPTY.
     */
    fun pinTypeFromId(id:Int):PinType{
        return when(id){
            1 -> PinType.DIGITAL_READ
            2 -> PinType.DIGITAL_WRITE
            3 -> PinType.ANALOG_READ
            4 -> PinType.ANALOG_WRITE
            5 -> PinType.DAC
            6 -> PinType.TOUCH
            else -> PinType.EMPTY
        }
    }

}
