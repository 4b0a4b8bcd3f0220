package app.context

import android.content.ComponentCallbacks
import component.ComponentRegistry
import holder.GlobalContextHolder
import org.koin.core.scope.Scope

/**
 * The receiver is never used; every caller gets the root scope of one global registry.
 */
public fun ComponentCallbacks.getScope(): Scope =
            getComponent().getScopeRegistry().getRootScope()

public fun ComponentCallbacks.getComponent(): ComponentRegistry =
            GlobalContextHolder.Companion.get()
