/*
 * Converts a rectangle to and from JSON fields: serialize writes x, y, width and height as numbers
 * into an object the caller has opened, and parse reads the same four keys back from an
 * ObjectNode, throwing an IOException that names the first absent key.
 */
package geometry

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A rectangle (a DOM rect): its left [x], top [y], [width] and [height].
 */
data class ZoomRect(
    val x: Double,
    val y: Double,
    val width: Double,
    val height: Double,
) {
    /**
     * Writes fields only; the caller opens and closes the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("x")
        generator.writeNumber(x)
        generator.writeFieldName("y")
        generator.writeNumber(y)
        generator.writeFieldName("width")
        generator.writeNumber(width)
        generator.writeFieldName("height")
        generator.writeNumber(height)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ZoomRect {
            // An absent key gives null and throws, but a JSON null is a NullNode, which passes
            // this check and asDouble turns into 0.0.
            val x = node.get("x")?.asDouble()
                ?: throw IOException("JsonParser: Property missing when parsing Rect: 'x'")
            val y = node.get("y")?.asDouble()
                ?: throw IOException("JsonParser: Property missing when parsing Rect: 'y'")
            val width = node.get("width")?.asDouble()
                ?: throw IOException("JsonParser: Property missing when parsing Rect: 'width'")
            // For {"x":1,"y":2,"width":3} the first three reads succeed and this check throws,
            // naming 'height'.
            val height = node.get("height")?.asDouble()
                ?: throw IOException("JsonParser: Property missing when parsing Rect: 'height'")
            return ZoomRect(x = x, y = y, width = width, height = height)
        }
    }
}
