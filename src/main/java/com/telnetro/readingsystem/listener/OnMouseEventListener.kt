package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.MouseEngineEventData

/**
 * Mouse events of the reader view.
 */
fun interface OnMouseEventListener {
    /**
     * This handles clicks only; as a fun interface, it can be a lambda.
     */
    fun onClick(event: MouseEngineEventData)
}
