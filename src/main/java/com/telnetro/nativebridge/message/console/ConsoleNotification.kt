/*
 * Carries one console line and its log type as a message with a fixed type name. serialize writes
 * type, logType and message in that order inside an object the caller opens, and parse rebuilds
 * the message from an ObjectNode, throwing IOException when either property is absent.
 */
package com.telnetro.nativebridge.message.console

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A console line of the engine's page (or the bridge's own warning), with its log type.
 */
class ConsoleNotification(val logType: ConsoleNotificationLogType, val message: String) : NativeBridgeMessage(TYPE) {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("logType")
        logType.serialize(generator)
        generator.writeFieldName("message")
        generator.writeString(message)
    }

    companion object {
        const val TYPE: String = "IConsoleNotification"

        @Throws(IOException::class)
        fun parse(node: ObjectNode): ConsoleNotification {
            // An absent logType throws; a present value node is handed as it is to
            // ConsoleNotificationLogType.parse.
            val logType = node.get("logType")?.let { ConsoleNotificationLogType.parse(it) }
                ?: throw IOException("JsonParser: Property missing when parsing ConsoleNotification: 'logType'")
            val message = node.get("message")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing ConsoleNotification: 'message'")
            return ConsoleNotification(logType, message)
        }
    }
}
