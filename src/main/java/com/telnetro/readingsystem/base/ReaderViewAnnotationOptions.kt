package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * How one annotation is drawn. An annotation is a container element holding one element per
 * rectangle of its range; each may get a CSS class name and CSS properties (name to value, for
 * example "background-color" to "lightblue"). interactive says whether the annotation receives
 * clicks; rangeHoverStyle applies while the pointer is over the range.
 */
data class ReaderViewAnnotationOptions(
    val containerClassName: String? = null,
    val containerStyle: Map<String, String>? = null,
    val interactive: Boolean? = null,
    val rangeClassName: String? = null,
    val rangeHoverStyle: Map<String, String>? = null,
    val rangeStyle: Map<String, String>? = null,
) {
    /**
     * Writes the non-null fields only; each style as an object of string properties.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Fields go out in this fixed order. A null field is left out rather than written as JSON
        // null, and parse reads both back as null.
        if (containerClassName != null) generator.writeStringField("containerClassName", containerClassName)
        if (containerStyle != null) writeStyle(generator, "containerStyle", containerStyle)
        if (interactive != null) generator.writeBooleanField("interactive", interactive)
        if (rangeClassName != null) generator.writeStringField("rangeClassName", rangeClassName)
        if (rangeHoverStyle != null) writeStyle(generator, "rangeHoverStyle", rangeHoverStyle)
        if (rangeStyle != null) writeStyle(generator, "rangeStyle", rangeStyle)
    }

    /**
     * All three styles share this. An empty map writes an empty object, unlike null, which leaves
     * the field out. Map order is kept.
     */
    private fun writeStyle(generator: JsonGenerator, name: String, style: Map<String, String>) {
        generator.writeFieldName(name)
        generator.writeStartObject()
        for ((property, value) in style) {
            generator.writeStringField(property, value)
        }
        generator.writeEndObject()
    }

    companion object {
        /**
         * Every property is optional; an absent one or a JSON null gives null. A style must be an
         * object; its values are read as text.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderViewAnnotationOptions {
            // The styles go through parseStyle, which fails on a non-object. asBoolean coerces
            // interactive instead of failing, so text other than "true" reads as false.
            return ReaderViewAnnotationOptions(
                containerClassName = node.get("containerClassName")?.takeUnless { it.isNull }?.asText(),
                containerStyle = parseStyle(node.get("containerStyle")),
                interactive = node.get("interactive")?.takeUnless { it.isNull }?.asBoolean(),
                rangeClassName = node.get("rangeClassName")?.takeUnless { it.isNull }?.asText(),
                rangeHoverStyle = parseStyle(node.get("rangeHoverStyle")),
                rangeStyle = parseStyle(node.get("rangeStyle")),
            )
        }

        private fun parseStyle(styleNode: JsonNode?): Map<String, String>? {
            // Absent and JSON null both give null, so the two cannot be told apart after parsing.
            if (styleNode == null || styleNode.isNull) return null
            if (styleNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing Map. Actual: $styleNode")
            // LinkedHashMap keeps document order. A value that is not text is converted with
            // asText, for example 2 becomes "2".
            val style = LinkedHashMap<String, String>()
            for ((property, value) in styleNode.fields()) {
                style[property] = value.asText()
            }
            return style
        }
    }
}
