/*
 * Declares the contract for saving projects, loading them and attaching robots to them. Each
 * operation returns an Rx Completable or Single. The shared provider builds a ProjectRepository2
 * from three lazily created shared dependencies.
 */
package app.data

import app.db.ProjectDatabaseProvider
import app.model.Project
import app.model.Robot
import app.support.OverridableLazy
import app.support.ProjectFactories
import app.support.RobotFactories
import io.reactivex.Completable
import io.reactivex.Single

interface ProjectRepository {

    fun saveProject(project: Project): Completable

    /**
     * The modification date is updated unless the caller passes false.
     */
    fun saveProjectAndUpdateDate(project: Project,
                    updateModificationDate: Boolean = true): Completable

    fun loadProjects(): Single<List<Project>>

    fun attachRobot(projectId: String, robot: Robot): Completable

    class ProjectReadException : Throwable(
            "Couldn't read projects. Try clearing app's data in settings"
    )

    // Shared instance, created on first use
    companion object provider : OverridableLazy<ProjectRepository>(
            {
                /**
                 * The dependencies are taken from their own lazy holders at the moment this
                 * repository is first created.
                 */
                ProjectRepository2(
                        ProjectDatabaseProvider.instance.value,
                        ProjectFactories.instance.value,
                        RobotFactories.instance.value
                )
            }
    )
}
