/*
 * Only the end callback gets event data; start and cancel carry none, and all three must be
 * overridden.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.RendererScrollEngineEventData

/**
 * Scroll events of the active renderer.
 */
interface OnRendererScrollEventListener {
    fun onRendererScrollStarted()
    fun onRendererScrollCanceled()
    fun onRendererScrollEnded(event: RendererScrollEngineEventData)
}
