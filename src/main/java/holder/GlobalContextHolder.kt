package holder

import component.ComponentRegistry
import org.koin.core.context.GlobalContext

/**
 * Hands out the Koin container that startKoin registered globally.
 */
class GlobalContextHolder private constructor() {

    companion object {
        /**
         * Throws IllegalStateException, as GlobalContext.get() does, when Koin has not been started.
         */
        fun get(): ComponentRegistry = ComponentRegistry(GlobalContext.get())
    }
}
