package app.support

import android.content.Context
import kotlin.UninitializedPropertyAccessException

abstract class ContextProvider<T>(private val initializer: (Context) -> T) {
    private var value: T? = null
    private var customInitializer: (() -> T)? = null

    /**
     * A custom initializer wins over the init value, and reading without either throws. Calling
     * init again replaces the value.
     */
    fun getValue(): T {
        return customInitializer?.invoke() ?: value ?: throw UninitializedPropertyAccessException("This provider hadn't been initialized. Call ${this::class.java.simpleName}.init() in app's onCreate() method")
    }

    fun init(context: Context) {
        value = initializer(context)
    }
}
