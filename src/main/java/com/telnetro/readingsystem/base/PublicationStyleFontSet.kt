/*
 * Holds a font set for the publication and converts it to and from JSON. serialize writes defaults
 * as a nested object and both string lists as arrays, in field order. parse requires all three
 * properties and builds the defaults through PublicationStyleFontDefaults.parse.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A set of fonts for the publication: the family used per generic family (defaults), the CSS
 * `@font-face` rules to add (fontFaces) and the family names the set provides (fontFamilies).
 */
data class PublicationStyleFontSet(
    val defaults: PublicationStyleFontDefaults,
    val fontFaces: List<String>,
    val fontFamilies: List<String>,
) {
    /**
     * Writes fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("defaults")
        generator.writeStartObject()
        defaults.serialize(generator)
        generator.writeEndObject()
        // An empty list is written as [] rather than left out, because parse requires both list
        // properties.
        generator.writeFieldName("fontFaces")
        generator.writeStartArray()
        for (item in fontFaces) {
            generator.writeString(item)
        }
        generator.writeEndArray()
        generator.writeFieldName("fontFamilies")
        generator.writeStartArray()
        for (item in fontFamilies) {
            generator.writeString(item)
        }
        generator.writeEndArray()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PublicationStyleFontSet {
            val defaultsNode = node.get("defaults")
                ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontSet: 'defaults'")
            if (defaultsNode !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing PublicationStyleFontDefaults. Actual: $defaultsNode")
            }
            // map iterates the node's elements. A JSON array yields one string per item, while an
            // explicit JSON null or any other scalar yields an empty list rather than an error. A
            // non-text item becomes its asText form, so 12 becomes "12".
            val fontFaces = node.get("fontFaces")?.map { it.asText() }
                ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontSet: 'fontFaces'")
            val fontFamilies = node.get("fontFamilies")?.map { it.asText() }
                ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontSet: 'fontFamilies'")
            return PublicationStyleFontSet(
                defaults = PublicationStyleFontDefaults.parse(defaultsNode),
                fontFaces = fontFaces,
                fontFamilies = fontFamilies,
            )
        }
    }
}
