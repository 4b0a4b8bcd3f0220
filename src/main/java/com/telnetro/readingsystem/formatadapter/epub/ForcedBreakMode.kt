/*
 * Converts forced break modes between enum entries and their lowercase JSON strings, with
 * serialize writing the string and parse reading it back through a lookup map.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

@Suppress("EnumEntryName")
enum class ForcedBreakMode(val value: String) {
    PAGE("page"),
    LEFT("left"),
    RIGHT("right"),
    RECTO("recto"),
    VERSO("verso");

    @Suppress("unused")
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, ForcedBreakMode> by lazy {
            values().associateBy { value -> value.value }
        }

        @Suppress("unused")
        @Throws(IOException::class)
        fun parse(node: JsonNode): ForcedBreakMode {
            // Only the lowercase wire text matches, so "recto" yields RECTO but "RECTO" throws
            // IOException naming the node.
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for ForcedBreakMode: '$node'")
        }
    }
}
