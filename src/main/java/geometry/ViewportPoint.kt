package geometry

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A length in the publication viewport (on the wire a Length): a [value] in a [unit].
 */
data class ViewportPoint(
    val value: Double,
    val unit: ZoomUnit,
) {
    /**
     * Writes fields only; the caller opens and closes the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("value")
        generator.writeNumber(value)
        generator.writeFieldName("unit")
        unit.serialize(generator)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ViewportPoint {
            // Only an absent value throws: a JSON null reads through asDouble as 0.0.
            val value = node.get("value")?.asDouble()
                ?: throw IOException("JsonParser: Property missing when parsing Length: 'value'")
            // A JSON null unit reads as the text "null" and is refused by ZoomUnit.parse.
            val unit = node.get("unit")?.let { ZoomUnit.parse(it) }
                ?: throw IOException("JsonParser: Property missing when parsing Length: 'unit'")
            return ViewportPoint(value = value, unit = unit)
        }
    }
}
