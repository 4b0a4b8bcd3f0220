/*
 * Converts the whitespace mode of a text search query to and from JSON strings equal to the
 * constant names. serialize writes the string, and parse maps the node's text through a lazily
 * filled table, throwing IOException when nothing matches.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class TextSearchQueryWhitespaceMode(val value: String) {
    COLLAPSE("COLLAPSE"),
    IGNORE("IGNORE");

    fun serialize(generator: JsonGenerator) {
      generator.writeString(value);
    }

    companion object {
        fun parse(node: JsonNode): TextSearchQueryWhitespaceMode {
            val mappedEnum: TextSearchQueryWhitespaceMode? = valueMapper.get(node.asText())
            mappedEnum?.let { return mappedEnum }
    
            throw IOException("JsonParser: Unexpected enum value for TextSearchQueryWhitespaceMode: '$node'")
        }
        
        /**
         * The table is filled from values() on the first parse call, so a newly added constant is
         * found without changing parse.
         */
        private val valueMapper: Map<String, TextSearchQueryWhitespaceMode> by lazy {
            HashMap<String, TextSearchQueryWhitespaceMode>().apply {
                TextSearchQueryWhitespaceMode.values().forEach { put(it.value, it) }
            }
        }
    }    
}
