package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.SwipeNavigationGestureProgressEngineEventData

/**
 * Called when the progress of a swipe navigation gesture changes.
 */
fun interface OnSwipeNavigationGestureProgressChangedListener {
    /**
     * As a fun interface, it can be passed as a Kotlin lambda.
     */
    fun onSwipeNavigationGestureProgressChanged(event: SwipeNavigationGestureProgressEngineEventData)
}
