package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.ReaderViewAnnotation

/**
 * Called when an annotation of a reader view annotation layer is clicked.
 */
fun interface OnAnnotationClickListener {
    /**
     * As a fun interface, it can be passed as a Kotlin lambda.
     */
    fun onAnnotationClick(annotation: ReaderViewAnnotation, event: MouseEngineEventData)
}
