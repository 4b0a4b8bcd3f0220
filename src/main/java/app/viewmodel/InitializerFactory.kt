package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes each view model with the initializer registered for its class. Where a class was
 * registered twice, the later initializer wins. The initializer is called with the requested
 * class.
 */
public class InitializerFactory(private vararg val initializers: InitializerEntry) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val entry = initializers.lastOrNull { it.clazz == modelClass }
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        @Suppress("UNCHECKED_CAST")
        return modelClass.cast((entry.initializer as (Class<T>) -> Any?).invoke(modelClass))!!
    }
}
