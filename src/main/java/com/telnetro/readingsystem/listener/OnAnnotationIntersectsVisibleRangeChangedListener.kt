package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.ReaderViewAnnotation

/**
 * Called when an annotation comes into the reader view's visible range or leaves it.
 */
fun interface OnAnnotationIntersectsVisibleRangeChangedListener {
    /**
     * The flag is true when the annotation comes into the range and false when it leaves.
     */
    fun onAnnotationIntersectsVisibleRangeChanged(annotation: ReaderViewAnnotation, intersectsVisibleRange: Boolean)
}
