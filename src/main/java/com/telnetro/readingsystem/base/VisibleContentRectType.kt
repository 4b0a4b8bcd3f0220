/*
 * Encodes the kind of a visible content rectangle as a JSON integer: 1 for a line box and 2 for an
 * element. parse maps the node's int through a lazily built table and throws IOException for any
 * other value.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class VisibleContentRectType(val value: Int) {
    LINE_BOX(1),
    ELEMENT(2);

    fun serialize(generator: JsonGenerator) {
      generator.writeNumber(value);
    }

    companion object {
        fun parse(node: JsonNode): VisibleContentRectType {
            // asInt also parses numeric text such as "2". Non-numeric nodes give 0, which matches
            // no constant.
            val mappedEnum: VisibleContentRectType? = valueMapper.get(node.asInt())
            mappedEnum?.let { return mappedEnum }
    
            throw IOException("JsonParser: Unexpected enum value for VisibleContentRectType: '$node'")
        }
        
        private val valueMapper: Map<Int, VisibleContentRectType> by lazy {
            HashMap<Int, VisibleContentRectType>().apply {
                VisibleContentRectType.values().forEach { put(it.value, it) }
            }
        }
    }    
}
