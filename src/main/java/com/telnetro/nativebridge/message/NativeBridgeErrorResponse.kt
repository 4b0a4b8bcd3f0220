/*
 * Reads and writes the message that reports a failure across the bridge.
 * NativeBridgeEnvelope.parse picks this class by the envelope's type, and the reply is turned into
 * a TelnetroException that carries only the message text; the name is not passed on.
 */
package com.telnetro.nativebridge.message

import com.telnetro.readingsystem.exception.TelnetroException
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The data of a RESPONSE_ERROR envelope: the error's name and message.
 */
class NativeBridgeErrorResponse(val name: String, val message: String) : NativeBridgeMessage(TYPE) {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        // The base message's fields come first, inside the object that the envelope's serialize
        // has already opened.
        super.serialize(generator)
        generator.writeFieldName("name")
        generator.writeString(name)
        generator.writeFieldName("message")
        generator.writeString(message)
    }

    /**
     * The failure the waiting caller receives.
     */
    fun toTelnetroException(): TelnetroException = TelnetroException(message)

    companion object {
        // TYPE is handed to the base message; parse never compares it with the data's "type".
        const val TYPE: String = "INativeBridgeErrorResponse"

        @Throws(IOException::class)
        fun parse(node: ObjectNode): NativeBridgeErrorResponse {
            // A missing property raises IOException, while a present one of any kind is read as
            // text.
            val name = node.get("name")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeErrorResponse: 'name'")
            val message = node.get("message")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeErrorResponse: 'message'")
            return NativeBridgeErrorResponse(name, message)
        }
    }
}
