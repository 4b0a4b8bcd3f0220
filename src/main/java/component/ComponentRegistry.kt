package component

import org.koin.core.Koin
import org.koin.core.annotation.KoinInternal
import org.koin.core.scope.Scope

/**
 * One Koin container as app.context reads it: its scope registry and, in that, the root scope.
 */
class ComponentRegistry(private val koin: Koin) {

    fun getScopeRegistry(): ScopeRegistry = ScopeRegistry(koin)

    /**
     * The container's scopes.
     */
    class ScopeRegistry(private val koin: Koin) {

        /**
         * The scope that holds the definitions of the loaded modules.
         */
        @OptIn(KoinInternal::class)
        fun getRootScope(): Scope = koin.scopeRegistry.rootScope
    }
}
