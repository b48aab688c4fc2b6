/*
 * Holds one app-wide Volley queue, created by the first add call that has a Context, and puts
 * requests into it.
 */
package app.data

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

object RequestManager {

    private lateinit var requestQueue: RequestQueue

    private fun initRequestQueue(context: Context) {
        if (!this::requestQueue.isInitialized) {
            requestQueue = Volley.newRequestQueue(context)
        }
    }

    fun <T> add(request: Request<T>, context: Context?) {
        // A null context drops the request, so neither of its listeners is ever called.
        context ?: return

        try {
            initRequestQueue(context)
            requestQueue.add(request)
        } catch (e: Exception) {
            // Failures while queueing the request are ignored
        }
    }
}
