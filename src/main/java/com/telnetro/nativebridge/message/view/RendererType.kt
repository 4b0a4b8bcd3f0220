/*
 * Converts renderer modes to and from JSON strings: serialize writes a constant's value, and parse
 * looks up a node's text in a map built lazily on first use from every constant's value.
 */
package com.telnetro.nativebridge.message.view

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

enum class RendererType(val value: String) {
    FLIP_BOOK("FLIP_BOOK"),
    SINGLE_DOCUMENT_SCROLL("SINGLE_DOCUMENT_SCROLL"),
    SINGLE_PAGE_SWIPE("SINGLE_PAGE_SWIPE"),
    SPREAD_SWIPE("SPREAD_SWIPE"),
    STACK("STACK");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, RendererType> by lazy {
            values().associateBy { it.value }
        }

        /**
         * Wire values equal the constant names here, and the lookup is exact and case-sensitive,
         * so "flip_book" or a non-text node's text throws IOException.
         */
        fun parse(node: JsonNode): RendererType {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for RendererType: '$node'")
        }
    }
}
