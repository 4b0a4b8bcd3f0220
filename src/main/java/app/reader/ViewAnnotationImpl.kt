/*
 * Represents a view annotation at a locator that reports each change of its options, with its
 * generated annotationId, through onOptionsSet. It can be destroyed only once.
 */
package app.reader

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.base.ReaderViewAnnotation
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.telnetro.readingsystem.exception.ViewAnnotationDestroyedException

class ViewAnnotationImpl(
    override val locator: SimpleLocatorData,
    private val index: Int,
    private val onOptionsSet: (ReaderViewAnnotationOptions?, Int) -> Unit
) : ReaderViewAnnotation {
    internal val annotationId: Int
    override var options: ReaderViewAnnotationOptions? = null
        set(value) {
            if (destroyed) {
                throw ViewAnnotationDestroyedException()
            }
            // Setting an equal value does not fire onOptionsSet.
            if (field != value) {
                field = value
                onOptionsSet.invoke(field, annotationId)
            }
        }
    override var customData: Any? = null
    override var destroyed = false
        private set
    override var intersectsVisibleRange = false
        internal set

    init {
        // The id is taken from the shared AnnotationIdGenerator.current before that value is
        // incremented.
        annotationId = AnnotationIdGenerator.current++
    }

    fun destroy(
        onWasInView: () -> Unit
    ) {
        // A repeated destroy does nothing, so onWasInView fires at most once.
        if (destroyed) {
            return
        }

        destroyed = true

        // onWasInView runs only if the annotation was in the visible range when destroyed.
        if (intersectsVisibleRange) {
            intersectsVisibleRange = false
            onWasInView.invoke()
        }
    }
}
