/*
 * A Boolean property delegate tied to a reader view; once a new value is stored, it sends
 * SetContentDocumentEventHandlersEnabled on the view's channel, but only if the value actually
 * changed.
 */
package app.reader

import com.telnetro.nativebridge.message.view.ViewOutgoingNotification
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class ContentDocumentHandlersObserver(
    initialValue: Boolean,
    private val readerView: ReaderViewImpl,
) : ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        // Assigning the current value again sends nothing.
        if (oldValue != newValue) {
            readerView.viewChannel.send(
                ViewOutgoingNotification.SetContentDocumentEventHandlersEnabled(
                    newValue
                )
            )
        }
    }
}
