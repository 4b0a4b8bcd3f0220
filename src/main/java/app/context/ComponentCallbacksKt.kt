/*
 * Gives any Android ComponentCallbacks the global Koin instance from GlobalContext and, through
 * it, the registry's root scope.
 */
package app.context

import android.content.ComponentCallbacks
import org.koin.core.Koin
import org.koin.core.annotation.KoinInternal
import org.koin.core.context.GlobalContext
import org.koin.core.scope.Scope

@OptIn(KoinInternal::class)
public fun ComponentCallbacks.getScope(): Scope =
            getComponent().scopeRegistry.rootScope

public fun ComponentCallbacks.getComponent(): Koin =
            GlobalContext.get()
