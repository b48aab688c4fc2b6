/*
 * Persists projects and their robots through ProjectDatabaseHelper, converting between the Project
 * model and ProjectDao and RobotRecord rows. Programs and interrupt handlers are written with the
 * Exporter and read back with the StepFactory, and both pass step data through base64 encoding.
 * Robot sensors, presenters and buttons are stored as Gson JSON arrays. Each public method wraps
 * its database work in a Completable or Single, so nothing runs until a subscriber arrives. Only
 * loadProjects catches failures, and it also gives every loaded program the id-to-name map of all
 * projects.
 */
package app.data

import app.blocks.ButtonPort
import app.blocks2.Exporter
import app.blocks2.StepFactory
import app.crash.CrashReporter
import app.db.ProjectDao
import app.db.ProjectDatabaseHelper
import app.db.RobotRecord
import app.model.DeviceCatalog
import app.model.Project
import app.model.ProjectType
import app.model.Robot
import app.model.RobotInfo
import app.model.RobotType
import app.support.base64Decoder
import app.support.base64Encoder
import com.google.gson.Gson
import com.garvenia.robots.bluetooth.Device
import com.garvenia.robots.model.Presenter
import com.garvenia.robots.model.Sensor
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import io.reactivex.Completable
import io.reactivex.Single

class ProjectRepository2(
    private val dbHelper: ProjectDatabaseHelper,
    private val serializer: Exporter,
    private val deserializer: StepFactory
) : ProjectRepository {

    /**
     * toRecord and toProject share this format, so a stored timestamp keeps second precision and
     * any milliseconds are dropped.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * Maps the stored enum name back to Device.Type. Any other string throws, and loadProjects
     * turns that into ProjectReadException.
     */
    private fun parseDeviceType(type: String) = when (type) {
        "HMSOFT" -> Device.Type.HMSOFT
        "SKRIBRAIN" -> Device.Type.SKRIBRAIN
        else -> throw IllegalArgumentException("Unsupported device type")
    }

    private fun parseButtons(json: String) = Gson().fromJson(json, Array<ButtonPort>::class.java).asList()

    private fun parsePresenters(json: String) = Gson().fromJson(json, Array<Presenter>::class.java).asList()

    private fun parseSensors(json: String) = Gson().fromJson(json, Array<Sensor>::class.java).asList()

    private fun serializeButtons(buttons: List<ButtonPort>) = Gson().toJson(buttons).toString()

    private fun serializePresenters(presenters: List<Presenter>) = Gson().toJson(presenters).toString()

    private fun serializeSensors(sensors: List<Sensor>) = Gson().toJson(sensors).toString()

    /**
     * The robot row is keyed by the project id, and its three device fields stay null when the
     * robot has no device.
     */
    private fun buildRobotRecord(robot: Robot, projectId: String) = robot.run {
        RobotRecord(
            projectId,
            info.name,
            serializeSensors(info.sensors),
            serializePresenters(info.presenters),
            serializeButtons(info.buttons),
            device?.name,
            device?.mac,
            device?.type?.name
        )
    }

    private fun toRobot(record: RobotRecord) = record.run {
        Robot(
            RobotInfo(
                name, parseSensors(sensors).toMutableList(), parsePresenters(presenters).toMutableList(), parseButtons(buttons).toMutableList()
            ),
            deviceAddress?.let {
                // A device is rebuilt only when an address was stored. deviceType is then
                // required, and a null value throws inside loadProjects.
                Device(it, parseDeviceType(deviceType!!), deviceName)
            }
        )
    }

    private fun toProject(record: ProjectDao, robotRecord: RobotRecord): Project {
        return Project(
            id = record.id,
            name = record.name,
            lastModified = dateFormat.parse(record.lastModified),
            program = deserializer.createStep(record.serializedProgram, DeviceCatalog) { base64Decoder(it) },
            irq = deserializer.createStep(record.serializedIrq, DeviceCatalog) { base64Decoder(it) },
            robot = toRobot(robotRecord),
            projectType = ProjectType.valueOf(record.projectType),
            robotType = RobotType.valueOf(record.robotType),
            configString = record.configString,
            user_variables = record.user_variables
        )
    }

    /**
     * With updateModificationDate true, the row gets the current time; with false, it keeps
     * project.lastModified. The project id fills two fields of the row.
     */
    private fun toRecord(project: Project, updateModificationDate: Boolean = true): ProjectDao {
        return ProjectDao(
            project.id,
            project.name,
            dateFormat.format(if (updateModificationDate) Calendar.getInstance().time else project.lastModified),
            serializer.export(project.program) { base64Encoder(it) },
            serializer.export(project.irq) { base64Encoder(it) },
            project.id,
            project.projectType.name,
            project.robotType.name,
            project.configString,
            project.user_variables
        )
    }

    override fun saveProject(project: Project): Completable = Completable.create {
        dbHelper.deleteProject(toRecord(project))
        val robot = buildRobotRecord(project.robot, project.id)
        dbHelper.deleteRobot(robot)
        it.onComplete()
    }

    override fun saveProjectAndUpdateDate(project: Project, updateModificationDate: Boolean): Completable = Completable.create {
        val projectRecord = toRecord(project, updateModificationDate)
        val robot = buildRobotRecord(project.robot, project.id)
        // Whether the project row exists decides between updating both rows and inserting both,
        // with the robot row inserted first.
        if (dbHelper.getProject(projectRecord.id) != null) {
            dbHelper.updateProject(projectRecord)
            dbHelper.updateRobot(robot)
        } else {
            dbHelper.insertRobot(robot)
            dbHelper.insertProject(projectRecord)
        }
        it.onComplete()
    }

    override fun loadProjects(): Single<List<Project>> = Single.create<List<Project>> {
        try {
            val records = dbHelper.getAllProjects()
            // Each project fetches its robot row by the record's robotId, so loading runs one
            // robot query per project.
            val projects = records.map { record -> toProject(record, dbHelper.getRobot(record.robotId)) }
            // The map is built from every loaded project so that steps can resolve project ids to
            // names. With duplicate ids, the later project's name wins.
            val projectNames = projects.map { it.id to it.name }.toMap()
            for (project in projects) {
                project.program.assignProjectNames(projectNames)
                project.irq.assignProjectNames(projectNames)
            }
            it.onSuccess(projects)
        } catch (t: Throwable) {
            t.printStackTrace()
            CrashReporter.value.log(t)
            // Every error is logged and becomes ProjectReadException.
            it.onError(ProjectRepository.ProjectReadException())
        }
    }

    override fun attachRobot(projectId: String, robot: Robot): Completable = Completable.create {
        val robotRecord = buildRobotRecord(robot, projectId)
        // This only updates the robot row keyed by projectId and never attempts an insert.
        dbHelper.updateRobot(robotRecord)
        it.onComplete()
    }

}
