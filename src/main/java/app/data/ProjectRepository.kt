package app.data

import app.db.ProjectDatabaseProvider
import app.model.Project
import app.model.Robot
import app.support.OverridableLazy
import app.support.ProjectFactories
import app.support.RobotFactories
import y9.a_2
import y9.t_2

interface ProjectRepository {

    fun saveProject(project: Project): a_2

    /**
     * A call with only a project binds to the one-argument overload above, not to this default.
     */
    fun saveProject(project: Project,
                    updateModificationDate: Boolean = true): a_2

    fun loadProjects(): t_2<List<Project>>

    fun attachRobot(projectId: String, robot: Robot): a_2

    class ProjectReadException : Throwable(
            "Couldn't read projects. Try clearing app's data in settings"
    )

    // Shared instance, created on first use
    companion object provider : OverridableLazy<ProjectRepository>(
            {
                /**
                 * The dependencies are resolved when the provider is first used, not at class
                 * load.
                 */
                ProjectRepository2(
                        ProjectDatabaseProvider.instance.value,
                        ProjectFactories.instance.value,
                        RobotFactories.instance.value
                )
            }
    )
}
