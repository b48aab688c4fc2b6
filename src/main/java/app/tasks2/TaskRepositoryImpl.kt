/*
 * Implements TaskRepository by forwarding each request to the matching observe method of the
 * TaskSource provider and wrapping the result with ioToMainSingle.
 */
package app.tasks2

import android.content.Context
import app.data.TaskSource
import io.reactivex.Single
import app.support.ioToMainSingle
import com.garvenia.robots.model.Task

class TaskRepositoryImpl : TaskRepository {
    /**
     * Fetched once per repository instance.
     */
    private val dataSource = TaskSource.provider()

    override fun getTask(context: Context, id: Int): Single<Task> {
        return ioToMainSingle(dataSource.observeTask(context, id))
    }

    override fun getTasks(context: Context): Single<List<Task>> {
        return ioToMainSingle(dataSource.observeTasks(context))
    }
}
