/*
 * Supplies the projects of type Block, sorted by name, as an RxJava Single. The implementation
 * loads every project from the repository singleton, drops the non-Block types and then sorts what
 * remains. The companion object supplies ProjectListSourceImpl as the default through
 * OverridableLazy.
 */
package app.program

import app.data.ProjectRepository
import io.reactivex.Single
import app.model.Project
import app.model.ProjectType
import app.support.OverridableLazy

interface ProjectListSource {

    fun loadProjects(): Single<List<Project>>

    class ProjectListSourceImpl : ProjectListSource {

        private val projectRepository = ProjectRepository.getInstance()

        override fun loadProjects(): Single<List<Project>> {
            return projectRepository.loadProjects()
                .map(::keepBlockCommands)
                .map(::sortByName)
        }

        private fun keepBlockCommands(list: List<Project>): List<Project> {
            return list.filter { it.projectType == ProjectType.Block }
        }

        // sortedBy is stable, so projects with equal names keep the order the repository gave
        // them.
        private fun sortByName(list: List<Project>): List<Project> = list.sortedBy { it.name }
    }

    companion object : OverridableLazy<ProjectListSource>({ ProjectListSourceImpl() })
}
