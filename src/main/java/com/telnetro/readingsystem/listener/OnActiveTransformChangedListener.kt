package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.TransformData

/**
 * Called when the reader view's active transform changes; null when no transform is active.
 */
fun interface OnActiveTransformChangedListener {
    /**
     * A null transform means none is active, not that the transform is unchanged.
     */
    fun onActiveTransformChanged(transform: TransformData?)
}
