package app.crash

import android.content.Context
import android.util.Log

/**
 * The app's crash reporter: report() and log() write the error to Logcat. One instance, set up by
 * init() in the Application's onCreate; the companion offers the read forms that the callers use.
 */
class CrashReporter private constructor() {

    fun report(error: Throwable) {
        Log.e(TAG, "Reported error", error)
    }

    fun log(error: Throwable) {
        Log.w(TAG, "Logged error", error)
    }

    companion object {
        private const val TAG = "CrashReporter"
        private var reporter: CrashReporter? = null

        fun init(context: Context) {
            if (reporter == null) reporter = CrashReporter()
        }

        val value: CrashReporter
            get() = reporter ?: throw UninitializedPropertyAccessException("Call CrashReporter.init() in app's onCreate() method")

        @get:JvmName("instance")
        val instance get() = value
        fun getInstance() = value
        fun get() = value
        val provider get() = this
    }
}
