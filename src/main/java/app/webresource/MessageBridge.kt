package app.webresource

import android.webkit.JavascriptInterface
import serialization.JsonSupport
import com.telnetro.nativebridge.message.NativeBridgeEnvelope
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class MessageBridge(
    private val handleEnvelope: (NativeBridgeEnvelope) -> Unit
) {
    companion object

    /**
     * Called from page JavaScript; malformed JSON throws IOException out of this call.
     */
    @JavascriptInterface
    @Throws(IOException::class)
    fun handleMessage(json: String) {
        // The received JSON is read as a generic JSON object tree first,
        // then NativeBridgeEnvelope.parse turns it into the message classes
        val parser = JsonSupport.factory.createParser(json)
        // readValueAsTree needs a codec; without one the parser cannot build the tree.
        parser.codec = JsonSupport.mapper

        val envelopeJson = parser.readValueAsTree<ObjectNode>()
        // Envelopes that parse to null are dropped without a reply.
        NativeBridgeEnvelope.parse(envelopeJson)?.let { handleEnvelope(it) }
    }
}
