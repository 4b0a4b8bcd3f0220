/*
 * Maps console log levels to and from their lowercase JSON strings. serialize writes the stored
 * value, and parse looks up a node's text in a table keyed by those same strings, so both
 * directions use one spelling.
 */
package com.telnetro.nativebridge.message.console

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ConsoleNotificationLogType(val value: String) {
    LOG("log"),
    ERROR("error"),
    WARN("warn"),
    INFO("info"),
    DEBUG("debug"),
    ONERROR("onerror");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        fun parse(node: JsonNode): ConsoleNotificationLogType {
            val stringValue = node.asText()

            // The lookup is exact and case-sensitive: "warn" yields WARN, while "Warn" or
            // "warning" throws IOException.
            return valueMapper[stringValue]
                ?: throw IOException("JsonParser: Unexpected enum value for ConsoleNotificationLogType: '$node'")
        }

        private val valueMapper: HashMap<String, ConsoleNotificationLogType> by lazy {
            val map = HashMap<String, ConsoleNotificationLogType>()
            for (value in values()) {
                map[value.value] = value
            }
            map
        }
    }
}
