/*
 * Declares one factory for this package's cache, lazy-value, pending-value and predicate types, so
 * callers can create them without naming an implementation class.
 */
package app.util.sync

interface CacheFactory {

    fun <K : Any, V : Any> createSynchronizedMap(): SynchronizedCache<K, V>

    fun <K : Any, V : Any> createMap(): Cache<K, V>

    fun <T> createLazyWithDefault(initializer: () -> T, defaultValue: T): LazyValue<T>

    fun <T> createLazy(initializer: () -> T): LazyValue<T>

    fun <T> lazyValue(initializer: () -> T): T
    
    fun <T> createLazyWithHandler(
        initializer: () -> T,
        fallbackHandler: (Boolean) -> T,
        initHandler: (value: T) -> Unit,
    ): LazyValue<T>

    fun <T : Any> createPendingValue(initializer: () -> T): PendingValue<T>

    /**
     * The result can be called as a function from K to V and also offers test(key).
     */
    fun <K : Any, V : Any> createPredicateCache(callback: (K) -> V): BooleanPredicate<K, V>

    fun <K : Any, V : Any> createCacheFunction(callback: (K) -> V): CacheFunction<K, V>
}
