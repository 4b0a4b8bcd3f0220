package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * How an annotation layer is drawn: a CSS class name and CSS properties (name to value, for
 * example "mix-blend-mode" to "multiply") for the layer's element.
 */
data class ReaderViewAnnotationLayerOptions(
    val layerClassName: String? = null,
    val layerStyle: Map<String, String>? = null,
) {
    /**
     * Writes the non-null fields only; layerStyle as an object of string properties.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        if (layerClassName != null) generator.writeStringField("layerClassName", layerClassName)
        // An empty map still writes an empty layerStyle object, unlike null, which leaves the
        // field out.
        if (layerStyle != null) {
            generator.writeFieldName("layerStyle")
            generator.writeStartObject()
            for ((name, value) in layerStyle) {
                generator.writeStringField(name, value)
            }
            generator.writeEndObject()
        }
    }

    companion object {
        /**
         * Both properties are optional; an absent one or a JSON null gives null. layerStyle must
         * be an object; its values are read as text.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderViewAnnotationLayerOptions {
            // A JSON null is treated like an absent property. Any other non-object value fails the
            // parse with IOException rather than being dropped.
            val layerStyle = node.get("layerStyle")?.takeUnless { it.isNull }?.let { styleNode ->
                if (styleNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing Map. Actual: $styleNode")
                // LinkedHashMap keeps the properties in document order, so serialize writes them
                // back in the order they were read.
                val style = LinkedHashMap<String, String>()
                for ((name, value) in styleNode.fields()) {
                    // A number or boolean becomes its text, for example 0.5 becomes "0.5".
                    style[name] = value.asText()
                }
                style
            }
            return ReaderViewAnnotationLayerOptions(
                layerClassName = node.get("layerClassName")?.takeUnless { it.isNull }?.asText(),
                layerStyle = layerStyle,
            )
        }
    }
}
