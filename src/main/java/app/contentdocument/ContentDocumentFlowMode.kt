/*
 * Names four flow modes, each serialized as a JSON string equal to its constant name. writeTo
 * emits that string, and PARSER.parse maps node text back through a lookup built on first use,
 * throwing IOException for anything unrecognized.
 */
package app.contentdocument

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ContentDocumentFlowMode(
    val value: String
) {
    PAGINATED("PAGINATED"),
    SCROLLED_CONTINUOUS("SCROLLED_CONTINUOUS"),
    SCROLLED_DOC("SCROLLED_DOC"),
    AUTO("AUTO");
    @Throws(IOException::class)
    fun writeTo(generator: JsonGenerator) {
        generator.writeString(this.value)
    }
    companion object PARSER {
        private val lookup = lazy {
            values().associateBy { it.value }
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): ContentDocumentFlowMode =
            lookup.value[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for ContentDocumentFlowMode: '$node'")
    }
}
