package app.tasks2

import android.content.Context
import app.rx.DeviceSingle
import app.support.OverridableLazy
import com.garvenia.robots.model.Task

/**
 * The Factory supplies TaskRepositoryImpl as the default instance.
 */
interface TaskRepository {

    fun getTasks(context: Context): DeviceSingle<List<Task>>

    fun getTask(context: Context, id: Int): DeviceSingle<Task>

    companion object Factory : OverridableLazy<TaskRepository>({ TaskRepositoryImpl() })
}
