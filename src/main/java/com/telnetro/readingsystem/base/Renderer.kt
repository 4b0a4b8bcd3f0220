package com.telnetro.readingsystem.base

import com.telnetro.nativebridge.message.view.RendererConfiguration
import com.telnetro.readingsystem.renderer.FlipBookRendererOptions
import com.telnetro.readingsystem.renderer.SingleDocumentScrollRendererOptions
import com.telnetro.readingsystem.renderer.SinglePageSwipeRendererOptions
import com.telnetro.readingsystem.renderer.SpreadSwipeRendererOptions
import com.telnetro.readingsystem.renderer.StackRendererOptions
import kotlin.properties.Delegates

/**
 * Base class of the renderers
 */
public sealed class Renderer {
    /**
     * The unique identifier for this renderer
     */
    internal val id: Int

    /**
     * Current renderer configuration
     */
    internal abstract val configuration: RendererConfiguration

    /**
     * Callback to be executed when options change
     */
    internal var onOptionsSet: ((RendererConfiguration) -> Unit)? = null

    // Generate unique renderer IDs
    init {
        // Each renderer takes the current counter value as its id and then advances the counter,
        // so two renderers made one after another get ids n and n+1, whatever their subclass. The
        // id is fixed at construction and appears in every RendererConfiguration built from this
        // renderer. The options given to a constructor are not passed to onOptionsSet, because it
        // is still null at that point. Only later assignments to options invoke it.
        id = nextRendererId++
    }

    /**
     * The Stack Renderer
     */
    public class Stack(
        options: StackRendererOptions = StackRendererOptions()
    ) : Renderer() {
        /**
         * Options for the Stack Renderer
         */
        public var options: StackRendererOptions by Delegates.observable(options) { _, _, newValue ->
            onOptionsSet?.invoke(RendererConfiguration.Stack(id, newValue))
        }

        /**
         * Current renderer configuration
         */
        override val configuration: RendererConfiguration
            get() = RendererConfiguration.Stack(id, options)
    }

    /**
     * The Flip Book Renderer
     */
    public class FlipBook(
        options: FlipBookRendererOptions = FlipBookRendererOptions()
    ) : Renderer() {
        /**
         * Options for the Flip Book Renderer
         */
        public var options: FlipBookRendererOptions by Delegates.observable(options) { _, _, newValue ->
            onOptionsSet?.invoke(RendererConfiguration.FlipBook(id, newValue))
        }

        /**
         * Current renderer configuration
         */
        override val configuration: RendererConfiguration
            get() = RendererConfiguration.FlipBook(id, options)
    }

    /**
     * The Single Page Swipe Renderer
     */
    public class SinglePageSwipe(
        options: SinglePageSwipeRendererOptions = SinglePageSwipeRendererOptions()
    ) : Renderer() {

        /**
         * Options for the Single Page Swipe Renderer
         */
        public var options: SinglePageSwipeRendererOptions by Delegates.observable(options) { _, _, newValue ->
            onOptionsSet?.invoke(RendererConfiguration.SinglePageSwipe(id, newValue))
        }

        /**
         * Current renderer configuration
         */
        override val configuration: RendererConfiguration
            get() = RendererConfiguration.SinglePageSwipe(id, options)
    }

    /**
     * The Spread Swipe Renderer
     */
    public class SpreadSwipe(
        options: SpreadSwipeRendererOptions = SpreadSwipeRendererOptions()
    ) : Renderer() {
        /**
         * Options for the Spread Swipe Renderer
         */
        public var options: SpreadSwipeRendererOptions by Delegates.observable(options) { _, _, newValue ->
            onOptionsSet?.invoke(RendererConfiguration.SpreadSwipe(id, newValue))
        }

        /**
         * Current renderer configuration
         */
        override val configuration: RendererConfiguration
            get() = RendererConfiguration.SpreadSwipe(id, options)
    }

    /**
     * The Single Document Scroll Renderer
     */
    public class SingleDocumentScroll(
        options: SingleDocumentScrollRendererOptions = SingleDocumentScrollRendererOptions()
    ) : Renderer() {
        /**
         * Options for the Single Document Scroll Renderer
         */
        public var options: SingleDocumentScrollRendererOptions by Delegates.observable(options) { _, _, newValue ->
            onOptionsSet?.invoke(RendererConfiguration.SingleDocumentScroll(id, newValue))
        }

        /**
         * Current renderer configuration
         */
        override val configuration: RendererConfiguration
            get() = RendererConfiguration.SingleDocumentScroll(id, options)
    }
}
