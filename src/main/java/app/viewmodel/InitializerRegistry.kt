/*
 * Collects class-and-initializer pairs in the order added and builds a ViewModelProvider.Factory
 * from them; pairs are never removed or deduplicated.
 */
package app.viewmodel

import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

public class InitializerRegistry {

    private val initializers: MutableList<InitializerEntry> = ArrayList()

    /**
     * The Kotlin class is stored as its Java class, and nothing checks that the function suits
     * that class.
     */
    public fun <T : KClass<*>> addInitializer(clazz: T, initializer: Function1<*, *>) {
        initializers.add(
            InitializerEntry(
                clazz.java, initializer
            )
        )
    }

    /**
     * Each call passes a fresh array copied from the current list, so entries added later do not
     * appear in factories already built.
     */
    public fun build(): ViewModelProvider.Factory {
        return InitializerFactory(
            *initializers.toTypedArray()
        )
    }

}
