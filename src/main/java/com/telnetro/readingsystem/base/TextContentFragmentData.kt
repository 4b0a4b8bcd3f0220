package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A piece of the text content at a content location.
 */
data class TextContentFragmentData(
    val text: String,
) {
    /**
     * Writes fields only; the caller opens and closes the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("text")
        generator.writeString(text)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): TextContentFragmentData {
            val textNode = node["text"] ?: throw IOException("JsonParser: Property missing when parsing TextContentFragmentData: 'text'")
            return TextContentFragmentData(text = textNode.asText())
        }
    }
}
