package com.telnetro.readingsystem.base

/**
 * The id the next Renderer takes; each Renderer's init takes it and advances it, so ids start at
 * 0 and are unique within the process.
 */
internal var nextRendererId: Int = 0
