/*
 * Declares asynchronous lookup of all tasks or of one task by id; the Factory companion is built
 * with a lambda that creates TaskRepositoryImpl.
 */
package app.tasks2

import android.content.Context
import io.reactivex.Single
import app.support.OverridableLazy
import com.garvenia.robots.model.Task

interface TaskRepository {

    fun getTasks(context: Context): Single<List<Task>>

    fun getTask(context: Context, id: Int): Single<Task>

    companion object Factory : OverridableLazy<TaskRepository>({ TaskRepositoryImpl() })
}
