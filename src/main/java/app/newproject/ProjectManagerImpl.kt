/*
 * Works on projects through ProjectRepository. Each deleted project is remembered on a stack so
 * undoDelete can save the most recent one again, and project lists come back newest first.
 */
package app.newproject

import app.data.ProjectRepository
import app.model.Project
import app.model.ProjectType
import java.util.Stack
import java.util.UUID
import io.reactivex.Completable
import io.reactivex.Single

class ProjectManagerImpl : ProjectManager {

    private val projectRepository: ProjectRepository = ProjectRepository.value
    /**
     * The last entry is the project that undoDelete restores next.
     */
    private val deletedProjectsStack = Stack<Project>()

    override val projects: Single<List<Project>>
        get() = projectRepository.loadProjects()
                .map { it.sortByLastModified() }

    override fun delete(project: Project): Completable {
        deletedProjectsStack.push(project)
        return projectRepository.saveProject(project)
    }

    /**
     * peek runs when undoDelete is called, so an empty stack throws at once. The entry is popped
     * only after a save succeeds, and a failure retries up to three more times.
     */
    override fun undoDelete(): Completable = projectRepository.saveProjectAndUpdateDate(
        deletedProjectsStack.peek()
    ).doOnComplete { deletedProjectsStack.pop() }.retry(3)

    override fun duplicate(project: Project): Completable {
        val id = UUID.randomUUID().toString()
        // Copies of examples become Program, so a copy of example "Maze" is saved as Program "Maze
        // copy" under a new random id.
        return if (project.projectType == ProjectType.ExampleBlock) {
            projectRepository.saveProjectAndUpdateDate(
                project.copy(
                    id = id,
                    name = project.name + " copy",
                    projectType = ProjectType.Program
                )
            )
        } else {
            projectRepository.saveProjectAndUpdateDate(
                project.copy(
                    id = id,
                    name = project.name + " copy"
                )
            )
        }
    }

    /**
     * The comparator swaps its arguments, so the order is descending: lastModified 9 comes before
     * 5.
     */
    private fun List<Project>.sortByLastModified() = sortedWith(
        Comparator { project1, project2 -> compareValuesBy(project2, project1) { it.lastModified } }
    )
}
