package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData

/**
 * An annotation in a ReaderView.
 */
public interface ReaderViewAnnotation {

    /**
     * The options configuration.
     */
    public var options: ReaderViewAnnotationOptions?

    /**
     * The locator of the annotation.
     */
    public val locator: SimpleLocatorData

    /**
     * Attach specified custom data to the annotation.
     */
    public var customData: Any?

    /**
     * True if this annotation is destroyed.
     */
    public val destroyed: Boolean

    /**
     * True if the annotation intersects with the visible content range
     */
    public val intersectsVisibleRange: Boolean
}
