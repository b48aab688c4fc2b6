/*
 * Acts as a coroutine exception handler that, on API 26 and 27 only, passes each exception with
 * the current thread to the Thread uncaught-exception pre-handler; on other API levels it does
 * nothing. handleException obtains the getter through findPreHandler, calls it, and skips the call
 * when no getter or no handler is found.
 */
package threading

import android.os.Build
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import java.lang.reflect.Method
import java.lang.reflect.Modifier

internal class PreHandlerUncaughtHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
    @Volatile
    private var preHandler: Any? = this

    // looks up Thread.getUncaughtExceptionPreHandler once; `this` in preHandler means not looked up yet
    private fun findPreHandler(): Method? {
        val preHandler = preHandler
        // A cached null returns at once, so a failed lookup is not retried.
        if (preHandler !== this) return preHandler as Method?
        val result: Method? = try {
            Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler").let { method ->
                if (Modifier.isPublic(method.modifiers) && Modifier.isStatic(method.modifiers)) {
                    method
                } else null
            }
        } catch (_: Throwable) {
            // nothing to do
            null
        }
        this.preHandler = result
        return result
    }

    override fun handleException(
        context: CoroutineContext,
        exception: Throwable,
    ) {
        if (Build.VERSION.SDK_INT in 26..<28) {
            // A return value that is not an UncaughtExceptionHandler becomes null through as? and
            // is skipped.
            val preHandler = (findPreHandler()?.invoke(null) as? Thread.UncaughtExceptionHandler)
            preHandler?.uncaughtException(Thread.currentThread(), exception)
        }
    }
}
