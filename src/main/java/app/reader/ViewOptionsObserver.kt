/*
 * A property delegate for the reader view options that sends SetViewOptions on the view's channel
 * after every assignment.
 */
package app.reader

import com.telnetro.nativebridge.message.view.ViewOutgoingNotification
import com.telnetro.readingsystem.base.ReaderViewOptions
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class ViewOptionsObserver(
    initialValue: ReaderViewOptions,
    private val readerView: ReaderViewImpl,
) : ObservableProperty<ReaderViewOptions>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: ReaderViewOptions,
        newValue: ReaderViewOptions,
    ) {
        // Unlike the Boolean observers, there is no equality check, so assigning an equal value
        // still sends a notification.
        readerView.viewChannel.send(ViewOutgoingNotification.SetViewOptions(newValue))
    }
}
