package app.tasks2

import android.content.Context

// Completion flags are kept per task id in the ".tasks" preferences
object TaskStorage {
    /**
     * A null context or a missing key reads as not completed.
     */
    fun isCompleted(context: Context?, id: Int): Boolean {
        return context?.getSharedPreferences(".tasks", Context.MODE_PRIVATE)?.getBoolean(id.toString(), false) ?: false
    }

    fun markCompleted(context: Context?, taskId: Int) {
        // A null context makes this a silent no-op. apply() writes asynchronously, and nothing
        // here clears the flag.
        context?.getSharedPreferences(".tasks", Context.MODE_PRIVATE)?.edit()?.putBoolean(taskId.toString(), true)?.apply()
    }
}
