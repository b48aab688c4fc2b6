/*
 * Creates ViewModels by comparing the requested class against each registered entry and running
 * the initializer of the matching entry with the given extras.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelInitializerFactory(
    private vararg val initializers: InitializerEntry<*>
) : ViewModelProvider.Factory {

    /**
     * Matching uses class equality, so entries for subclasses or superclasses never match. The
     * fold runs the initializer of every matching entry. With two entries for one class, both
     * instances are built and only the second is returned.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // The last initializer registered for the requested class wins
        val viewModel = initializers
            .fold<InitializerEntry<*>, ViewModel?>(null) { current, initializer ->
                if (initializer.modelClass == modelClass) initializer.initializer(extras) else current
            }

        // When no entry matches, this throws IllegalArgumentException with the class name.
        require(viewModel != null) { "No initializer set for given class ${modelClass.name}" }

        @Suppress("UNCHECKED_CAST")
        return viewModel as T
    }
}
