package app.data

import android.content.Context
import app.support.OverridableLazy
import com.garvenia.robots.model.Task
import y9.t_2

interface TaskSource {
    fun observeTasks(context: Context?): t_2<List<Task>>

    fun observeTask(context: Context?, id: Int): t_2<Task>

    /**
     * The companion supplies a TaskApi as the default instance.
     */
    companion object : OverridableLazy<TaskSource>({
        TaskApi()
    })
}
