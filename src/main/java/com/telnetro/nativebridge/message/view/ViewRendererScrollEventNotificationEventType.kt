/*
 * Converts the two scroll event kinds to and from JSON strings: serialize writes a constant's
 * value, and parse looks up a node's text in a map built lazily from all values.
 */
package com.telnetro.nativebridge.message.view

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

enum class ViewRendererScrollEventNotificationEventType(val value: String) {
    RENDERER_SCROLL_CANCELED("rendererScrollCanceled"),
    RENDERER_SCROLL_STARTED("rendererScrollStarted");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, ViewRendererScrollEventNotificationEventType> by lazy {
            values().associateBy { it.value }
        }

        /**
         * Wire values are camelCase, so "rendererScrollStarted" parses but
         * "RENDERER_SCROLL_STARTED" does not; any unmatched text throws IOException.
         */
        fun parse(node: JsonNode): ViewRendererScrollEventNotificationEventType {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ViewRendererScrollEventNotificationEventType: '$node'")
        }
    }
}
