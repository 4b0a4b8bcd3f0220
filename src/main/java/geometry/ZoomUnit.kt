package geometry

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The unit of a length or rect in the publication viewport: pixels or percent of the viewport.
 * Written as its bare JSON string.
 */
enum class ZoomUnit(val value: String) {
    PIXELS("px"),
    PERCENT("%");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * The map is built once, on the first parse, from the entries' value strings.
         */
        private val valueMapper: Map<String, ZoomUnit> by lazy {
            values().associateBy { it.value }
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): ZoomUnit =
            valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ZoomUnit: '$node'")
    }
}
