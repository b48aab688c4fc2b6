package app.support

abstract class OverridableLazy<T>(initializer: () -> T) {
    private val defaultValue by lazy(initializer)
    protected var customInitializer: (() -> T)? = null

    /**
     * A set custom initializer runs on every read; only a null result falls back to the lazily
     * built default.
     */
    val value get(): T = customInitializer?.invoke() ?: defaultValue
}
