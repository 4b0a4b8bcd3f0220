/*
 * A Boolean property delegate that sends SetRefreshOnResizeEnabled when a different value is
 * assigned; it works in beforeChange, so the notification goes out before the value is stored.
 */
package app.reader

import com.telnetro.nativebridge.message.view.ViewOutgoingNotification
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class RefreshOnResizeObserver(
    initialValue: Boolean,
    private val readerView: ReaderViewImpl,
) : ObservableProperty<Boolean>(initialValue) {
    override fun beforeChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean): Boolean {
        if (oldValue != newValue) {
            readerView.viewChannel.send(ViewOutgoingNotification.SetRefreshOnResizeEnabled(newValue))
            // Returning false for an equal value vetoes the assignment; the value stays the same
            // and nothing is sent.
            return true
        }
        return false
    }
}
