/*
 * Wraps a Project so it can travel through an Android Parcel. writeToParcel writes the fields in a
 * fixed order, exporting the program and irq steps to strings with a base64 encoder. The private
 * Parcel constructor reads the fields back in the same order and rebuilds the steps through the
 * step factory with a base64 decoder. Android rebuilds instances through CREATOR, and create wraps
 * an existing project.
 */
package app.support

import android.os.Parcel
import android.os.Parcelable
import app.model.DeviceCatalog
import app.model.Project
import app.model.ProjectType
import app.model.Robot
import app.model.RobotType
import java.util.Date

class ParcelableProject private constructor(
    val project: Project
) : Parcelable {

    /**
     * Reads must mirror the order used by writeToParcel exactly. Null strings fall back to an
     * empty string, except configString, which falls back to a single space.
     */
    private constructor(source: Parcel) : this(
        Project(
            id = source.readString() ?: "",
            name = source.readString() ?: "",
            lastModified = source.readSerializable() as Date,
            program = stepFactory.value.createStep(source.readString() ?: "", DeviceCatalog, ::base64Decoder),
            irq = stepFactory.value.createStep(source.readString() ?: "", DeviceCatalog, ::base64Decoder),
            robot = source.readSerializable() as Robot,
            projectType = source.readSerializable() as ProjectType,
            robotType = source.readSerializable() as RobotType,
            configString = source.readString() ?: " ",
            user_variables = source.createStringArray()
        )
    )

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(project.id)
        out.writeString(project.name)
        out.writeSerializable(project.lastModified)

        out.writeString(exporter.value.export(project.program, ::base64Encoder))
        out.writeString(exporter.value.export(project.irq, ::base64Encoder))
        out.writeSerializable(project.robot)
        out.writeSerializable(project.projectType)
        out.writeSerializable(project.robotType)
        out.writeString(project.configString)
        out.writeStringArray(project.user_variables)
    }

    companion object Factory {
        private val stepFactory = RobotFactories
        private val exporter = ProjectFactories

        @JvmField
        val CREATOR = object : Parcelable.Creator<ParcelableProject> {
            override fun createFromParcel(`in`: Parcel): ParcelableProject = ParcelableProject(`in`)

            override fun newArray(size: Int): Array<ParcelableProject?> = arrayOfNulls(size)
        }

        fun create(project: Project): ParcelableProject {
            return ParcelableProject(
                project = project
            )
        }
    }
}
