package app.errors

import io.reactivex.plugins.RxJavaPlugins

/**
 * The global hook for errors that no Rx subscriber handles.
 */
object ErrorHooks {
    fun setErrorHandler(handler: (Throwable) -> Unit) {
        RxJavaPlugins.setErrorHandler { handler(it) }
    }
}
