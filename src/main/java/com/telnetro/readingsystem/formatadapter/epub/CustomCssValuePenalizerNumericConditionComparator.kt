/*
 * Converts three numeric comparison choices to and from JSON strings, where each entry's wire text
 * equals its constant name. serialize writes that text through a Jackson generator, and parse maps
 * a JSON node back to an entry through a lookup map keyed by wire text.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

@Suppress("EnumEntryName")
enum class CustomCssValuePenalizerNumericConditionComparator(val value: String) {
    GREATER_THAN("GREATER_THAN"),
    LESS_THAN("LESS_THAN"),
    EQUAL("EQUAL");

    @Suppress("unused")
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, CustomCssValuePenalizerNumericConditionComparator> by lazy {
            values().associateBy { value -> value.value }
        }

        @Suppress("unused")
        @Throws(IOException::class)
        fun parse(node: JsonNode): CustomCssValuePenalizerNumericConditionComparator {
            // Matching is exact and case-sensitive, so "less_than" throws IOException.
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for CustomCssValuePenalizerNumericConditionComparator: '$node'")
        }
    }
}
