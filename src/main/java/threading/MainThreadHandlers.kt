/*
 * Builds main-looper Handlers, preferring asynchronous ones whose messages are not held back by
 * sync barriers. instance wraps such a handler in HandlerContext, or is null if creation throws.
 * createHandler reaches Handler.createAsync by reflection on API 28 and later, and below that the
 * three-argument constructor, falling back to a plain Handler.
 */
package threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainThreadHandlers {

    @JvmField
    val instance: SealedHandlerBase? = runCatching {
        HandlerContext(
            createHandler(
                Looper.getMainLooper(),
                true
            )
        )
    }.getOrNull()

    @Volatile
    private var choreographer: Choreographer? = null

    @JvmStatic
    fun createHandler(
        looper: Looper,
        async: Boolean
    ): Handler {
        if (async) {
            if (Build.VERSION.SDK_INT >= 28) {
                return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(
                        null,
                        looper
                    ) as Handler
            } else {
                // Only a NoSuchMethodException falls through to the plain handler; other
                // reflection errors propagate to the caller.
                try {
                    return Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.java
                    ).newInstance(looper, null, true)
                } catch (ignored: NoSuchMethodException) {
                    //ignored
                }
            }
        }
        return Handler(looper)
    }
}
