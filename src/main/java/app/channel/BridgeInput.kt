package app.channel

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import kotlinx.coroutines.Deferred

/**
 * The bridge's input side, through which the channels send their messages to the page
 * (ReadingSystemBridge implements it).
 */
interface BridgeInput {
    /**
     * Sends a request; the result completes with the response to it, or fails with its error.
     */
    fun sendRequest(request: NativeBridgeMessage, channelId: NativeBridgeChannelId): Deferred<NativeBridgeMessage>

    /**
     * Nothing is returned, so no response can be awaited or matched to this message.
     */
    fun sendNotification(notification: NativeBridgeMessage, channelId: NativeBridgeChannelId)

    /**
     * The same as [sendRequest].
     */
    fun request(request: NativeBridgeMessage, channelId: NativeBridgeChannelId): Deferred<NativeBridgeMessage> =
        sendRequest(request, channelId)
}
