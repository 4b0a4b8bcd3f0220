/*
 * Converts a whitespace handling choice (collapse, preserve or ignore) between enum entries and
 * JSON strings for Jackson-based reading and writing.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

@Suppress("EnumEntryName")
enum class EpubContentPositionTimelineWhitespaceBehavior(val value: String) {
    COLLAPSE("COLLAPSE"),
    PRESERVE("PRESERVE"),
    IGNORE("IGNORE");

    @Suppress("unused")
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built on first use from all entries and keyed by wire text; because every wire text here
         * is distinct, associateBy loses no entry.
         */
        private val valueMapper: Map<String, EpubContentPositionTimelineWhitespaceBehavior> by lazy {
            values().associateBy { value -> value.value }
        }

        @Suppress("unused")
        @Throws(IOException::class)
        fun parse(node: JsonNode): EpubContentPositionTimelineWhitespaceBehavior {
            // The node's text is looked up, and anything that is not exactly one of the three
            // names raises IOException quoting the node.
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for EpubContentPositionTimelineWhitespaceBehavior: '$node'")
        }
    }
}
