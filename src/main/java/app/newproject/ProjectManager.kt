/*
 * Contract for listing, deleting, restoring and duplicating projects; Default provides a lazily
 * created ProjectManagerImpl through OverridableLazy.
 */
package app.newproject

import app.model.Project
import app.support.OverridableLazy
import io.reactivex.Completable
import io.reactivex.Single

interface ProjectManager {
    val projects: Single<List<Project>>

    fun delete(project: Project): Completable
    fun undoDelete(): Completable
    fun duplicate(project: Project): Completable

    companion object Default : OverridableLazy<ProjectManager>({ ProjectManagerImpl() })
}
