/*
 * Maps text alignment values to and from their lowercase JSON strings with Jackson: serialize
 * writes the string, and parse looks up the node's text in a lazily built table and throws
 * IOException for any text that matches no constant.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class TextAlignment(val value: String) {
    CENTER("center"),
    JUSTIFY("justify"),
    LEFT("left"),
    RIGHT("right");

    fun serialize(generator: JsonGenerator) {
      generator.writeString(value);
    }

    companion object {
        fun parse(node: JsonNode): TextAlignment {
            // The lookup is case-sensitive, so "Left" finds nothing and reaches the throw.
            val mappedEnum: TextAlignment? = valueMapper.get(node.asText())
            mappedEnum?.let { return mappedEnum }
    
            throw IOException("JsonParser: Unexpected enum value for TextAlignment: '$node'")
        }
        
        private val valueMapper: Map<String, TextAlignment> by lazy {
            HashMap<String, TextAlignment>().apply {
                TextAlignment.values().forEach { put(it.value, it) }
            }
        }
    }    
}
