/*
 * Fetches tasks from the server over Volley. Each request is created and queued through
 * RequestManager only when its Single is subscribed, and the success and error callbacks feed the
 * emitter.
 */
package app.data

import android.content.Context
import com.garvenia.robots.model.Task
import io.reactivex.Single
import app.core.ServerSettings

class TaskApi : TaskSource {

    override fun observeTasks(context: Context?): Single<List<Task>> = Single.create {
        // The list endpoint is tasksBaseUrl plus /tasks/, and a single task appends its id.
        val request = JsonListRequest(ServerSettings.tasksBaseUrl + "/tasks/", Task::class.java, { data -> it.onSuccess(data) }, { error -> it.onError(error) })
        RequestManager.add(request, context)
    }

    override fun observeTask(context: Context?, id: Int): Single<Task> = Single.create {
        val request = GsonRequest(ServerSettings.tasksBaseUrl + "/tasks/" + id, Task::class.java, { data -> it.onSuccess(data) }, { error -> it.onError(error) })
        RequestManager.add(request, context)
    }
}
