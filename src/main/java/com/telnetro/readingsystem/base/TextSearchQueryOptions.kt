package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * How a text query matches: how whitespace in the text is treated, and how far each hit is
 * expanded (to the word or to the content block around it). Null leaves the engine's default.
 */
data class TextSearchQueryOptions(
    val resultExpandMode: TextSearchResultExpandMode? = null,
    val whitespaceMode: TextSearchQueryWhitespaceMode? = null,
) {
    /**
     * Writes the non-null fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // A null mode is omitted, not written as JSON null. An options object with both modes null
        // serializes to {}.
        if (resultExpandMode != null) {
            generator.writeFieldName("resultExpandMode")
            resultExpandMode.serialize(generator)
        }
        if (whitespaceMode != null) {
            generator.writeFieldName("whitespaceMode")
            whitespaceMode.serialize(generator)
        }
    }

    companion object {
        /**
         * Both properties are optional; an absent one or a JSON null gives null. An unknown mode
         * raises IOException.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): TextSearchQueryOptions {
            // Treating a JSON null like an absent property gives back an object equal to the one
            // serialized, even when modes were null.
            return TextSearchQueryOptions(
                resultExpandMode = node.get("resultExpandMode")?.takeUnless { it.isNull }?.let { TextSearchResultExpandMode.parse(it) },
                whitespaceMode = node.get("whitespaceMode")?.takeUnless { it.isNull }?.let { TextSearchQueryWhitespaceMode.parse(it) },
            )
        }
    }
}
