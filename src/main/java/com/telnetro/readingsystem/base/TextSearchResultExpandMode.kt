/*
 * Reads and writes the expand mode of a text search result as a JSON string equal to the constant
 * name. serialize emits that string; parse looks up the node's text in a map filled lazily from
 * every constant and raises IOException on a miss, such as a lowercase "no_expand".
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class TextSearchResultExpandMode(val value: String) {
    NO_EXPAND("NO_EXPAND"),
    EXPAND_TO_WORD_BOUNDARY("EXPAND_TO_WORD_BOUNDARY"),
    EXPAND_TO_CONTENT_BLOCK_BOUNDARY("EXPAND_TO_CONTENT_BLOCK_BOUNDARY");

    fun serialize(generator: JsonGenerator) {
      generator.writeString(value);
    }

    companion object {
        fun parse(node: JsonNode): TextSearchResultExpandMode {
            val mappedEnum: TextSearchResultExpandMode? = valueMapper.get(node.asText())
            mappedEnum?.let { return mappedEnum }
    
            throw IOException("JsonParser: Unexpected enum value for TextSearchResultExpandMode: '$node'")
        }
        
        private val valueMapper: Map<String, TextSearchResultExpandMode> by lazy {
            HashMap<String, TextSearchResultExpandMode>().apply {
                TextSearchResultExpandMode.values().forEach { put(it.value, it) }
            }
        }
    }    
}
