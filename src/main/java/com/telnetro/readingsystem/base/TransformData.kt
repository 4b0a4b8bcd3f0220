package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A transform of the reader view's viewport: rotation in degrees, scale factor (1 is no zoom)
 * and translation in pixels.
 */
data class TransformData(
    val rotation: Double,
    val scale: Double,
    val translateX: Double,
    val translateY: Double,
) {
    /**
     * Writes fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // All four fields are always written, matching parse, which requires all four.
        generator.writeFieldName("rotation")
        generator.writeNumber(rotation)
        generator.writeFieldName("scale")
        generator.writeNumber(scale)
        generator.writeFieldName("translateX")
        generator.writeNumber(translateX)
        generator.writeFieldName("translateY")
        generator.writeNumber(translateY)
    }

    companion object {
        /**
         * All four properties are required.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): TransformData {
            // Only an absent property raises. A JSON null reads as 0.0, which for scale is not the
            // neutral 1. The string "1.5" reads as 1.5.
            val rotation = node.get("rotation")?.asDouble()
                ?: throw IOException("JsonParser: Property missing when parsing TransformData: 'rotation'")
            val scale = node.get("scale")?.asDouble()
                ?: throw IOException("JsonParser: Property missing when parsing TransformData: 'scale'")
            val translateX = node.get("translateX")?.asDouble()
                ?: throw IOException("JsonParser: Property missing when parsing TransformData: 'translateX'")
            val translateY = node.get("translateY")?.asDouble()
                ?: throw IOException("JsonParser: Property missing when parsing TransformData: 'translateY'")
            return TransformData(
                rotation = rotation,
                scale = scale,
                translateX = translateX,
                translateY = translateY,
            )
        }
    }
}
