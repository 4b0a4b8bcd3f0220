/*
 * Declares four pointer callbacks that share one event type; none has a default body, so
 * implementers override all four.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.PointerEngineEventData

/**
 * Pointer events of the reader view.
 */
interface OnPointerEventListener {
    fun onPointerDown(event: PointerEngineEventData)
    fun onPointerMove(event: PointerEngineEventData)
    fun onPointerUp(event: PointerEngineEventData)
    fun onPointerCancel(event: PointerEngineEventData)
}
