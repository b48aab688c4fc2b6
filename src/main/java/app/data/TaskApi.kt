package app.data

import android.content.Context
import com.garvenia.robots.model.Task
import y9.t_2

class TaskApi : TaskSource {

    /**
     * Each call only queues a request. Data and errors arrive later through the listeners.
     */
    override fun observeTasks(context: Context?): t_2<List<Task>> = t_2.h {
        val request = JsonListRequest("https://dev.api.example/tasks/", Task::class.java, { data -> it.c(data) }, { error -> it.onError(error) })
        RequestManager.add(request, context)
    }

    override fun observeTask(context: Context?, id: Int): t_2<Task> = t_2.h {
        // The id is appended to the list path to fetch a single task.
        val request = GsonRequest("https://dev.api.example/tasks/" + id, Task::class.java, { data -> it.c(data) }, { error -> it.onError(error) })
        RequestManager.add(request, context)
    }
}
