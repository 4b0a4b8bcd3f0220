package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * One message on the bridge: its [id] (a response carries the id of its request), the envelope
 * [type], the [channel] it belongs to (null on responses) and the message itself in [data].
 */
data class NativeBridgeEnvelope(
    val id: Int,
    val type: NativeEnvelopeType,
    val data: NativeBridgeMessage,
    val channel: NativeBridgeChannelId?,
) {
    /**
     * Writes fields only; the caller opens and closes the object. A null channel is left out.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("id")
        generator.writeNumber(id)
        generator.writeFieldName("type")
        type.serialize(generator)
        // A null channel is left out rather than written as null; parse reads both as null.
        if (channel != null) {
            generator.writeFieldName("channel")
            channel.serialize(generator)
        }
        generator.writeFieldName("data")
        // The message's serialize writes fields only, so its object is opened and closed here.
        generator.writeStartObject()
        data.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        /**
         * Reads an envelope and its message. The message class is chosen by the data's "type":
         * BRIDGE_READY carries a plain message, RESPONSE_ERROR a NativeBridgeErrorResponse, the
         * others one of the message classes. Gives null when the data's type names no message
         * class; a missing property or an unknown envelope type or channel raises IOException.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): NativeBridgeEnvelope? {
            // asInt gives 0 for a non-numeric id rather than failing.
            val id = node.get("id")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeEnvelope: 'id'")
            val type = node.get("type")?.let { NativeEnvelopeType.parse(it) }
                ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeEnvelope: 'type'")
            val channel = node.get("channel")?.takeUnless { it.isNull }?.let { NativeBridgeChannelId.parse(it) }
            val dataNode = node.get("data")
                ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeEnvelope: 'data'")
            if (dataNode !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing NativeBridgeMessage. Actual: $dataNode")
            }
            // The data's type is required for every envelope type. For BRIDGE_READY it is the
            // whole message.
            val dataType = dataNode.get("type")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeMessage: 'type'")
            val data = when (type) {
                NativeEnvelopeType.BRIDGE_READY -> NativeBridgeMessage(dataType)
                NativeEnvelopeType.RESPONSE_ERROR -> NativeBridgeErrorResponse.parse(dataNode)
                else -> parseNativeBridgeMessage(dataType, dataNode) ?: return null
            }
            return NativeBridgeEnvelope(id, type, data, channel)
        }
    }
}
