/*
 * Keeps the annotations of one reader view layer and mirrors each change to the page as
 * AnnotationLayerChannel messages tagged with this layer's id. The page's click, context-menu and
 * in-view events are passed to the listeners registered here. Annotations live in an
 * insertion-ordered map keyed by annotation id. Each annotation is removed from the map before the
 * page is told, so later page events for that id are dropped. The option setters send only
 * non-null values, and visible sends only real changes. destroyed can be set only from inside the
 * module; once it is set, createAnnotations throws.
 */
package app.reader

import app.channel.AnnotationLayerChannel
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.annotationlayer.AnnotationLayerOutgoingNotification
import com.telnetro.nativebridge.message.annotationlayer.ViewAnnotationDef
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.ReaderViewAnnotation
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayerOptions
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.telnetro.readingsystem.exception.ViewAnnotationLayerDestroyedException
import com.telnetro.readingsystem.listener.OnAnnotationClickListener
import com.telnetro.readingsystem.listener.OnAnnotationContextMenuListener
import com.telnetro.readingsystem.listener.OnAnnotationIntersectsVisibleRangeChangedListener

/**
 * An annotation layer of the reader view. Its changes go to the page over [bridgeChannel]; the
 * page's annotation events come back through [onViewAnnotationClick],
 * [onViewAnnotationContextMenu] and [onViewAnnotationInView].
 */
class AnnotationLayerImpl(
    val bridgeChannel: AnnotationLayerChannel,
) : ReaderViewAnnotationLayer {
    /**
     * Taken from a counter shared by all layers, so each layer of the session has its own id.
     */
    val id: Int = nextLayerId++

    private val annotationsById = LinkedHashMap<Int, ViewAnnotationImpl>()
    /**
     * Listeners are kept and called in registration order. Adding the same listener twice makes it
     * run twice, and each remove takes out one occurrence.
     */
    private val clickListeners = ArrayList<OnAnnotationClickListener>()
    private val contextMenuListeners = ArrayList<OnAnnotationContextMenuListener>()
    private val intersectsVisibleRangeListeners =
        ArrayList<OnAnnotationIntersectsVisibleRangeChangedListener>()

    /**
     * A new list is built on each read, so later changes to the layer do not show up in one
     * already taken.
     */
    override val annotations: List<ReaderViewAnnotation>
        get() = annotationsById.values.toList()

    /**
     * Null is stored but nothing is sent, so clearing the value here does not reach the page.
     */
    override var defaultAnnotationOptions: ReaderViewAnnotationOptions? = null
        set(value) {
            field = value
            if (value != null) {
                bridgeChannel.send(AnnotationLayerOutgoingNotification.SetDefaultViewAnnotationOptions(id, value))
            }
        }

    /**
     * The setter is internal, so only code in this module can mark the layer destroyed.
     */
    override var destroyed = false
        internal set

    override var options: ReaderViewAnnotationLayerOptions? = null
        set(value) {
            field = value
            if (value != null) {
                bridgeChannel.send(AnnotationLayerOutgoingNotification.SetLayerOptions(id, value))
            }
        }

    /**
     * Only a change is sent to the page.
     */
    override var visible = true
        set(value) {
            if (field != value) {
                field = value
                bridgeChannel.send(AnnotationLayerOutgoingNotification.SetVisible(id, value))
            }
        }

    override fun addOnAnnotationClickListener(listener: OnAnnotationClickListener?) {
        listener?.let { clickListeners.add(it) }
    }

    override fun addOnAnnotationContextMenuListener(listener: OnAnnotationContextMenuListener?) {
        listener?.let { contextMenuListeners.add(it) }
    }

    override fun addOnAnnotationIntersectsVisibleRangeChangedListener(
        listener: OnAnnotationIntersectsVisibleRangeChangedListener?
    ) {
        listener?.let { intersectsVisibleRangeListeners.add(it) }
    }

    override fun removeOnAnnotationClickListener(listener: OnAnnotationClickListener?) {
        clickListeners.remove(listener)
    }

    override fun removeOnAnnotationContextMenuListener(listener: OnAnnotationContextMenuListener?) {
        contextMenuListeners.remove(listener)
    }

    override fun removeOnAnnotationIntersectsVisibleRangeChangedListener(
        listener: OnAnnotationIntersectsVisibleRangeChangedListener?
    ) {
        intersectsVisibleRangeListeners.remove(listener)
    }

    /**
     * A null locator throws NullPointerException before anything is created. customData is set
     * only after the create message has gone to the page.
     */
    override fun createAnnotation(locator: SimpleLocatorData?, customData: Any?): ReaderViewAnnotation {
        val annotation = createAnnotations(mutableListOf(locator!!)).first()
        annotation.customData = customData
        return annotation
    }

    /**
     * The annotations are created on the page in one message.
     */
    @Throws(ViewAnnotationLayerDestroyedException::class)
    override fun createAnnotations(locators: MutableList<SimpleLocatorData>?): MutableList<ReaderViewAnnotation> {
        // Checked before anything is built, so a destroyed layer is never left with part of a
        // batch.
        if (destroyed) {
            throw ViewAnnotationLayerDestroyedException()
        }
        val created = mutableListOf<ReaderViewAnnotation>()
        val defs = mutableListOf<ViewAnnotationDef>()
        // A null list creates nothing but still sends an empty create message. Each annotation
        // gets the map's current size as its second argument. It also gets a callback that sends
        // its option changes under this layer's id and its own annotation id.
        locators?.forEach { locator ->
            val annotation = ViewAnnotationImpl(locator, annotationsById.size) { options, annotationId ->
                bridgeChannel.send(
                    AnnotationLayerOutgoingNotification.SetViewAnnotationOptions(id, annotationId, options)
                )
            }
            // An annotation whose id is already in the map replaces the earlier entry.
            annotationsById[annotation.annotationId] = annotation
            defs.add(ViewAnnotationDef(annotation.annotationId, locator))
            created.add(annotation)
        }
        // Sent once for the whole batch, after every annotation is registered locally.
        bridgeChannel.createViewAnnotations(id, *defs.toTypedArray())
        return created
    }

    override fun destroyAllAnnotations() {
        // A copy is taken and the map cleared first, so listeners called from markDestroyed see an
        // empty layer. The page gets one message for the whole layer.
        val all = annotationsById.values.toList()
        annotationsById.clear()
        bridgeChannel.send(AnnotationLayerOutgoingNotification.DestroyAllViewAnnotations(id))
        all.forEach { markDestroyed(it) }
    }

    /**
     * An annotation of another layer, or one already destroyed, is left as it is.
     */
    override fun destroyAnnotation(annotation: ReaderViewAnnotation?) {
        val viewAnnotation = annotation as? ViewAnnotationImpl ?: return
        // remove returns null when the id is not in this layer, which covers annotations already
        // destroyed.
        if (annotationsById.remove(viewAnnotation.annotationId) == null) {
            return
        }
        bridgeChannel.send(AnnotationLayerOutgoingNotification.DestroyViewAnnotation(id, viewAnnotation.annotationId))
        markDestroyed(viewAnnotation)
    }

    /**
     * Marks the annotation destroyed; one that was in view is reported as out of view.
     */
    private fun markDestroyed(annotation: ViewAnnotationImpl) {
        annotation.destroy {
            // These listeners get false for the annotation; annotation.destroy decides whether
            // this block runs.
            intersectsVisibleRangeListeners.forEach {
                it.onAnnotationIntersectsVisibleRangeChanged(annotation, false)
            }
        }
    }

    fun onViewAnnotationClick(viewAnnotationId: Int, event: MouseEngineEventData) {
        // Ids not in the map, such as those of destroyed annotations, are ignored.
        val annotation = annotationsById[viewAnnotationId] ?: return
        clickListeners.forEach { it.onAnnotationClick(annotation, event) }
    }

    fun onViewAnnotationContextMenu(viewAnnotationId: Int, event: MouseEngineEventData) {
        val annotation = annotationsById[viewAnnotationId] ?: return
        contextMenuListeners.forEach { it.onAnnotationContextMenu(annotation, event) }
    }

    /**
     * Listeners hear only a change of the annotation's in-view state.
     */
    fun onViewAnnotationInView(viewAnnotationId: Int, inView: Boolean) {
        val annotation = annotationsById[viewAnnotationId] ?: return
        // For example, an annotation already in view that gets inView true again triggers no
        // listener.
        if (annotation.intersectsVisibleRange != inView) {
            annotation.intersectsVisibleRange = inView
            intersectsVisibleRangeListeners.forEach {
                it.onAnnotationIntersectsVisibleRangeChanged(annotation, inView)
            }
        }
    }

    private companion object {
        /**
         * Shared by every instance in the process, so the first layer gets id 0, the next gets 1,
         * and so on.
         */
        var nextLayerId = 0
    }
}
