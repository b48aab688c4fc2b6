package app.support

abstract class OverridableLazy<T>(init: () -> T) {
    private val defaultValue by lazy(init)
    protected var customInitializer: (() -> T)? = null

    /**
     * A set custom initializer runs on every read; only a null result falls back to the lazily
     * built default.
     */
    val value get(): T = customInitializer?.invoke() ?: defaultValue

    /** Installs another value in place of the default (stand-ins, tests); reset() restores it. */
    fun override(value: T) { customInitializer = { value } }
    fun reset() { customInitializer = null }

    // The read forms the callers use: each gives value, or this holder itself.
    fun getInstance(): T = value
    fun get(): T = value
    fun create(): T = value
    operator fun invoke(): T = value
    @get:JvmName("getInstanceHolder")
    val instance get() = this
    val factory get() = this
}
