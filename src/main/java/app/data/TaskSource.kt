/*
 * Declares loading all tasks or one task by id as Singles, and the companion named provider
 * defaults to TaskApi.
 */
package app.data

import android.content.Context
import app.support.OverridableLazy
import com.garvenia.robots.model.Task
import io.reactivex.Single

interface TaskSource {
    fun observeTasks(context: Context?): Single<List<Task>>

    fun observeTask(context: Context?, id: Int): Single<Task>

    companion object provider : OverridableLazy<TaskSource>({
        TaskApi()
    })
}
