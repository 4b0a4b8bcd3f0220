package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The rules of a zoom to a rectangle: the animated transition, the largest scale the zoom may
 * reach, and the padding in pixels kept around the rectangle. Null leaves the engine's default.
 */
data class TransformRectZoomOptions(
    val animationOptions: TransformAnimationOptions? = null,
    val maxScale: Double? = null,
    val padding: Double? = null,
) {
    /**
     * Writes the non-null fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        if (animationOptions != null) {
            generator.writeFieldName("animationOptions")
            // TransformAnimationOptions writes fields only, so its braces are written here. With a
            // null duration it writes {}, and parse turns that into an object, not null.
            generator.writeStartObject()
            animationOptions.serialize(generator)
            generator.writeEndObject()
        }
        if (maxScale != null) {
            generator.writeFieldName("maxScale")
            generator.writeNumber(maxScale)
        }
        if (padding != null) {
            generator.writeFieldName("padding")
            generator.writeNumber(padding)
        }
    }

    companion object {
        /**
         * Every property is optional; an absent one or a JSON null gives null.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): TransformRectZoomOptions {
            // A present, non-null animationOptions must be an object. A number or string there
            // raises.
            val animationOptions = node.get("animationOptions")?.takeUnless { it.isNull }?.let {
                if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing TransformAnimationOptions. Actual: $it")
                TransformAnimationOptions.parse(it)
            }
            // maxScale and padding are read with asDouble, so the string "2" reads as 2.0. Nothing
            // keeps either value positive.
            return TransformRectZoomOptions(
                animationOptions = animationOptions,
                maxScale = node.get("maxScale")?.takeUnless { it.isNull }?.asDouble(),
                padding = node.get("padding")?.takeUnless { it.isNull }?.asDouble(),
            )
        }
    }
}
