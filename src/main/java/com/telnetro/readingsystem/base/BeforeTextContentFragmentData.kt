package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The text content that comes before a content location.
 */
data class BeforeTextContentFragmentData(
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
        fun parse(node: ObjectNode): BeforeTextContentFragmentData {
            val textNode = node["text"] ?: throw IOException("JsonParser: Property missing when parsing BeforeTextContentFragmentData: 'text'")
            return BeforeTextContentFragmentData(text = textNode.asText())
        }
    }
}
