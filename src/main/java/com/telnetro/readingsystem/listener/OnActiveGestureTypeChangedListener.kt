package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.ActiveGestureTypeChangedEngineEventData

/**
 * Called when the gesture type active in the reader view changes.
 */
fun interface OnActiveGestureTypeChangedListener {
    /**
     * As a fun interface, it can be passed as a Kotlin lambda.
     */
    fun onActiveGestureTypeChanged(event: ActiveGestureTypeChangedEngineEventData)
}
