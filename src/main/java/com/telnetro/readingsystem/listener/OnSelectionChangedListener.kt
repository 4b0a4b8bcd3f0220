package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.SelectionChangedEngineEventData

/**
 * Called when the content selection in the reader view changes.
 */
fun interface OnSelectionChangedListener {
    /**
     * As a fun interface, it can be passed as a Kotlin lambda.
     */
    fun onSelectionChanged(event: SelectionChangedEngineEventData)
}
