/*
 * Models the native side's reply that carries a decrypted resource as a Base64 string under the
 * base64 field. serialize writes type and then base64; parse reads base64 back and throws
 * IOException when it is absent.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import java.io.IOException

/**
 * Answers of the native side to ReaderPublicationIncomingRequest.
 */
sealed class ReaderPublicationOutgoingResponse(type: String) : NativeBridgeMessage(type) {
    /**
     * Adds nothing beyond the type field written by NativeBridgeMessage.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * The decrypted resource, Base64-encoded without line breaks.
     */
    class DecryptResource(
        val base64: String,
    ) : ReaderPublicationOutgoingResponse("IReaderPublicationDecryptResourceResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("base64")
            generator.writeString(base64)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): DecryptResource {
                val base64Node = node["base64"] ?: throw IOException("JsonParser: Property missing when parsing DecryptResource: 'base64'")
                // The string is passed on unchanged, with no decoding or length check here, so an
                // empty string is accepted.
                val base64 = base64Node.asText()
                return DecryptResource(base64)
            }
        }
    }
}
