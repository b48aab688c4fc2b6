/*
 * Builds a value from a Context when init is called and serves it through value, which throws
 * until init has run.
 */
package app.support

import android.content.Context
import kotlin.UninitializedPropertyAccessException

abstract class ContextProvider<T>(private val initializer: (Context) -> T) {
    private var initValue: T? = null
    private var customInitializer: (() -> T)? = null

    val value: T get() {
        // A null from both sources falls through to the throw, so an initializer that returns null
        // also fails here.
        return customInitializer?.invoke() ?: initValue ?: throw UninitializedPropertyAccessException("This provider hadn't been initialized. Call ${this::class.java.simpleName}.init() in app's onCreate() method")
    }

    fun init(context: Context) {
        initValue = initializer(context)
    }

    val instance get() = this
}
