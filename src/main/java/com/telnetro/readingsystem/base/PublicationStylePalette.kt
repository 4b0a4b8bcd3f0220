/*
 * Holds the five colour strings of a reader palette and converts them to and from JSON. serialize
 * writes every field as a string in declaration order. parse requires each of the five properties,
 * so a palette always has all five colours and there is no partial or default palette.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Colours (CSS colour strings) that replace the publication's own colours, for example a night
 * palette. Fields in alphabetical order, as the other data classes.
 */
data class PublicationStylePalette(
    val accent: String,
    val background: String,
    val backgroundDark: String,
    val foreground: String,
    val foregroundLight: String,
) {
    /**
     * Writes fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // All five fields are non-null strings, so each is written unconditionally, unlike the
        // optional fields of PublicationStyleOptions.
        generator.writeFieldName("accent")
        generator.writeString(accent)
        generator.writeFieldName("background")
        generator.writeString(background)
        generator.writeFieldName("backgroundDark")
        generator.writeString(backgroundDark)
        generator.writeFieldName("foreground")
        generator.writeString(foreground)
        generator.writeFieldName("foregroundLight")
        generator.writeString(foregroundLight)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PublicationStylePalette {
            // asText accepts any node kind without a type check. A number such as 5 becomes "5",
            // an object or array becomes an empty string, and an explicit JSON null becomes the
            // text "null". So only an absent property raises the IOException.
            val accent = node.get("accent")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing PublicationStylePalette: 'accent'")
            val background = node.get("background")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing PublicationStylePalette: 'background'")
            val backgroundDark = node.get("backgroundDark")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing PublicationStylePalette: 'backgroundDark'")
            val foreground = node.get("foreground")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing PublicationStylePalette: 'foreground'")
            val foregroundLight = node.get("foregroundLight")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing PublicationStylePalette: 'foregroundLight'")
            return PublicationStylePalette(
                accent = accent,
                background = background,
                backgroundDark = backgroundDark,
                foreground = foreground,
                foregroundLight = foregroundLight,
            )
        }
    }
}
