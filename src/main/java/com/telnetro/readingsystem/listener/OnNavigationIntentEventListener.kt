package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.NavigationIntentEngineEventData

/**
 * Called when the engine wants to navigate, for example on a link; a registered listener takes over
 * following it.
 */
fun interface OnNavigationIntentEventListener {
    /**
     * Once this listener is registered, it must follow the link itself if the link should be
     * followed.
     */
    fun onNavigationIntent(event: NavigationIntentEngineEventData)
}
