package com.telnetro.readingsystem.renderer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The value string is the exact JSON token written by serialize and matched by parse, so renaming
 * an entry does not change the wire format.
 */
enum class ScrollRendererScrollbarPosition(val value: String) {
    DOCUMENT("DOCUMENT"),
    READER_VIEW("READER_VIEW");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value);
    }

    companion object {
        /**
         * The lookup table is built on first use from
         * ScrollRendererScrollbarPositionValueMapInitializer, which keys each entry by its value string.
         */
        private val valueMapper: Map<String, ScrollRendererScrollbarPosition> by lazy(ScrollRendererScrollbarPositionValueMapInitializer)

        /**
         * Matching is exact and case-sensitive on the node's text. An unknown or differently cased
         * token throws IOException instead of falling back to a default.
         */
        fun parse(node: JsonNode): ScrollRendererScrollbarPosition {
            return valueMapper[(node.asText())]
                ?: throw IOException("JsonParser: Unexpected enum value for ScrollRendererScrollbarPosition: '${node}'")
        }
    }

};
