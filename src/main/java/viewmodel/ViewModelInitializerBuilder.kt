/*
 * Collects class and initializer pairs in the order they are registered and turns them into a
 * ViewModelInitializerFactory.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class ViewModelInitializerBuilder {
    private val entries = mutableListOf<InitializerEntry<*>>()

    fun <T : ViewModel> addInitializer(
        clazz: KClass<T>,
        initializer: CreationExtras.() -> T
    ) {
        // Duplicate classes are kept, and the factory uses the last one registered for a class.
        entries.add(InitializerEntry(clazz.java, initializer))
    }

    fun build(): ViewModelProvider.Factory {
        // The entries are copied into a new array, so later addInitializer calls don't change a
        // factory that is already built.
        return ViewModelInitializerFactory(*entries.toTypedArray())
    }

}
