/*
 * A Boolean property delegate that, after each assignment that changes the value, sends
 * SetContentSelectionEnabled with the new value on the reader view's channel.
 */
package app.reader

import com.telnetro.nativebridge.message.view.ViewOutgoingNotification
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class ContentSelectionObserver(
    initialValue: Boolean,
    private val readerView: ReaderViewImpl,
) : ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        if (oldValue != newValue) {
            readerView.viewChannel.send(ViewOutgoingNotification.SetContentSelectionEnabled(newValue))
        }
    }
}
