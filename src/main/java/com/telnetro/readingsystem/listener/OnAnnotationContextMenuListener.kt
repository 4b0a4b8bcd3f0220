package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.ReaderViewAnnotation

/**
 * Called when the context menu is asked for on an annotation of a reader view annotation layer.
 */
fun interface OnAnnotationContextMenuListener {
    /**
     * As a fun interface, it can be passed as a Kotlin lambda.
     */
    fun onAnnotationContextMenu(annotation: ReaderViewAnnotation, event: MouseEngineEventData)
}
