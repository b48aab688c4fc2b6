/*
 * Pairs a ViewModel class with a lambda that builds an instance of it from creation extras.
 */
package viewmodel

import androidx.lifecycle.ViewModel

class InitializerEntry<T : ViewModel>(
    val modelClass: Class<T>,
    val initializer: CreationExtras.() -> T
)
