/*
 * Places a page in a left, right, center or automatic spread slot and converts the slot to and
 * from its JSON string. ContentDocumentData writes and reads its pageSpreadSlot field through
 * these methods, and unknown text makes parse throw IOException.
 */
package app.contentdocument

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class PageSpreadSlot(
    val value: String
) {
    LEFT("LEFT"),
    RIGHT("RIGHT"),
    CENTER("CENTER"),
    AUTO("AUTO");
    @Throws(IOException::class)
    fun writeTo(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object PARSER {
        private val lookup = lazy {
            PageSpreadSlot.values().associateBy { it.value }
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): PageSpreadSlot =
            lookup.value[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for PageSpreadSlot: '$node'")
    }
}
