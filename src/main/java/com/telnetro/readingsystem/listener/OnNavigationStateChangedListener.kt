package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.NavigationEndedEngineEventData
import com.telnetro.readingsystem.base.NavigationStartedEngineEventData

/**
 * Called when the reader view starts and ends a navigation.
 */
interface OnNavigationStateChangedListener {
    /**
     * Both callbacks must be implemented; a start and an end each carry their own event data type.
     */
    fun onNavigationStarted(event: NavigationStartedEngineEventData)
    fun onNavigationEnded(event: NavigationEndedEngineEventData)
}
