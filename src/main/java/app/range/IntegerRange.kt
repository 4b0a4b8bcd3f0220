package app.range

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A range of whole numbers, [start] inclusive and [end] exclusive.
 */
data class IntegerRange(
    val start: Int,
    val end: Int,
) {
    /**
     * Writes fields only; the caller opens and closes the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("start")
        generator.writeNumber(start)
        generator.writeFieldName("end")
        generator.writeNumber(end)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): IntegerRange {
            // Only absence throws; a value that is not a number reads as 0 through asInt.
            val start = node.get("start")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing IntegerRange: 'start'")
            val end = node.get("end")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing IntegerRange: 'end'")
            // No order between start and end is enforced here.
            return IntegerRange(start = start, end = end)
        }
    }
}
