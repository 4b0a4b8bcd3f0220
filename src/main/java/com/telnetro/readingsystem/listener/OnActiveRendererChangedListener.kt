package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.Renderer

/**
 * Called when the reader view's active renderer changes; either side is null when no renderer is
 * active.
 */
fun interface OnActiveRendererChangedListener {
    /**
     * Check both arguments for null before using either renderer.
     */
    fun onActiveRendererChanged(previousRenderer: Renderer?, newRenderer: Renderer?)
}
