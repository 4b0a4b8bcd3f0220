/*
 * Maps each timeline unit to a string value. serialize writes that value as a JSON string, and
 * parse turns a node back into a constant by looking up its text in a lazily built map from value
 * to constant.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

enum class ContentPositionTimelineUnit(val value: String) {
    CHARACTERS("CHARACTERS"),
    DOCUMENTS("DOCUMENTS"),
    PAGES("PAGES"),
    WORDS("WORDS");

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) = generator.writeString(value)

    companion object {
        private val valueMapper: Map<String, ContentPositionTimelineUnit> by lazy {
            val res = hashMapOf<String, ContentPositionTimelineUnit>()
            ContentPositionTimelineUnit.values().forEach { res[it.value] = it }
            res
        }

        // The lookup is an exact text match, so any other text (including a different letter case)
        // throws IOException quoting the node.
        @Throws(IOException::class)
        fun parse(node: JsonNode): ContentPositionTimelineUnit = valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ContentPositionTimelineUnit: '$node'")
    }
}
