/*
 * Encodes page progression direction as LTR, RTL or AUTO in JSON strings. writeTo writes the
 * value, and parse looks the text up in a map from value to constant that is filled on the first
 * call. parse throws IOException when no constant matches, for example "TTB".
 */
package app.contentdocument

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class PageProgressionDirection(
    val value: String
) {
    LTR("LTR"),
    RTL("RTL"),
    AUTO("AUTO");
    @Throws(IOException::class)
    fun writeTo(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object PARSER {
        private val lookup = lazy {
            PageProgressionDirection.values().associateBy { it.value }
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): PageProgressionDirection =
            lookup.value[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for PageProgressionDirection: '$node'")
    }
}
