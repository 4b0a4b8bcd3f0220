/*
 * Declares the contract for an annotation layer on a reader view. It exposes the current
 * annotations and the layer's state. It creates annotations from locators one at a time or in
 * batches and destroys them one at a time or all at once. Callers register and unregister click,
 * context-menu and visible-range-intersection listeners through matching add/remove pairs.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.ViewAnnotationLayerDestroyedException
import com.telnetro.readingsystem.listener.OnAnnotationClickListener
import com.telnetro.readingsystem.listener.OnAnnotationContextMenuListener
import com.telnetro.readingsystem.listener.OnAnnotationIntersectsVisibleRangeChangedListener

public interface ReaderViewAnnotationLayer {
  public val annotations: List<ReaderViewAnnotation>

  /**
   * Nullable, so a layer may have no default annotation options set at all.
   */
  public var defaultAnnotationOptions: ReaderViewAnnotationOptions?

  public val destroyed: Boolean

  public var options: ReaderViewAnnotationLayerOptions?

  public var visible: Boolean

  /**
   * The listener parameters of every add and remove method are nullable, so how a null listener is
   * treated depends on the implementation.
   */
  public fun addOnAnnotationClickListener(listener: OnAnnotationClickListener?): Unit

  public fun addOnAnnotationContextMenuListener(listener: OnAnnotationContextMenuListener?): Unit

  public fun
      addOnAnnotationIntersectsVisibleRangeChangedListener(listener: OnAnnotationIntersectsVisibleRangeChangedListener?):
      Unit

  /**
   * Used to create a new annotation. An optional custom data argument can be passed as well.
   */
  public fun createAnnotation(locator: SimpleLocatorData?, customData: Any? = null):
      ReaderViewAnnotation

  /**
   * Used to batch create multiple annotations at once.
   *
   * @throws ViewAnnotationLayerDestroyedException
   */
  @Throws(ViewAnnotationLayerDestroyedException::class)
  public fun createAnnotations(locators: MutableList<SimpleLocatorData>?):
      MutableList<ReaderViewAnnotation>

  /**
   * Used to destroy all annotations on the layer.
   */
  public fun destroyAllAnnotations(): Unit

  /**
   * This is the single-annotation counterpart of destroyAllAnnotations, and it takes an annotation
   * that was returned by createAnnotation or createAnnotations.
   */
  public fun destroyAnnotation(annotation: ReaderViewAnnotation?): Unit

  /**
   * Pairs with addOnAnnotationClickListener and takes the same listener type.
   */
  public fun
      removeOnAnnotationClickListener(listener: OnAnnotationClickListener?): Unit

  public fun
      removeOnAnnotationContextMenuListener(listener: OnAnnotationContextMenuListener?): Unit

  public fun
      removeOnAnnotationIntersectsVisibleRangeChangedListener(listener:
      OnAnnotationIntersectsVisibleRangeChangedListener?): Unit
}
