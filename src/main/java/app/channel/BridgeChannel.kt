/*
 * Base for bridge channels: send tags each message with the subclass's channel id and passes it to
 * bridgeInput, which must be set first.
 */
package app.channel

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage

abstract class BridgeChannel {
    abstract val channelId: NativeBridgeChannelId

    lateinit var bridgeInput: BridgeInput

    fun send(notification: NativeBridgeMessage) {
        bridgeInput.sendNotification(notification, channelId)
    }

    open fun onDestroy() {}
}
