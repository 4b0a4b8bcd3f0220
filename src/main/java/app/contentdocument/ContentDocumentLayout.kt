/*
 * Lists the two document layouts, reflowable and pre-paginated, and converts them to and from JSON
 * strings. parse matches node text exactly against each value, so a lowercase "reflowable" throws
 * an IOException that quotes the node.
 */
package app.contentdocument

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ContentDocumentLayout(
    val value: String
) {
    REFLOWABLE("REFLOWABLE"),
    PRE_PAGINATED("PRE_PAGINATED");
    @Throws(IOException::class)
    fun writeTo(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object PARSER {
        private val lookup = lazy {
            values().associateBy { it.value }
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): ContentDocumentLayout =
            lookup.value[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for ContentDocumentLayout: '$node'")
    }
}
