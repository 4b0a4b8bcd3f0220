package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.KeyboardEngineEventData

/**
 * Keyboard events of the reader view.
 */
interface OnKeyboardEventListener {
    /**
     * This is not a fun interface, so both callbacks must be implemented.
     */
    fun onKeyDown(event: KeyboardEngineEventData)
    fun onKeyUp(event: KeyboardEngineEventData)
}
