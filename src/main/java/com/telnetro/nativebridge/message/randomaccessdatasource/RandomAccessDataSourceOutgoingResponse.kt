/*
 * Models the native side's answer to a byte-range fetch, with the bytes as one Base64 string in
 * data. serialize writes type and then data; parse reads data back and throws IOException only
 * when the property is absent.
 */
package com.telnetro.nativebridge.message.randomaccessdatasource

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import java.io.IOException

/**
 * Answers of the native side to RandomAccessDataSourceIncomingRequest.
 */
sealed class RandomAccessDataSourceOutgoingResponse(type: String) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * The fetched bytes, Base64-encoded without line breaks.
     */
    class Fetch(
        val data: String,
    ) : RandomAccessDataSourceOutgoingResponse("IRandomAccessDataSourceFetchResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("data")
            generator.writeString(data)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): Fetch {
                val dataNode = node["data"] ?: throw IOException("JsonParser: Property missing when parsing Fetch: 'data'")
                // The text is kept encoded and is not decoded or checked here; an explicit JSON
                // null passes the presence check, and asText turns it into the text "null".
                val data = dataNode.asText()
                return Fetch(data)
            }
        }
    }
}
