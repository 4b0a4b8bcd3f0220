package com.telnetro.readingsystem.listener

/**
 * Called when the reader view starts or ends rendering visible or offscreen content.
 */
interface OnRenderingStateChangedListener {
    /**
     * Visible and offscreen rendering each report a start and an end, and all four callbacks are
     * required.
     */
    fun onVisibleContentRendering()
    fun onVisibleContentRendered()
    fun onOffscreenContentRendering()
    fun onOffscreenContentRendered()
}
