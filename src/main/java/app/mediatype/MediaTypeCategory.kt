package app.mediatype

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class MediaTypeCategory(
    val value: String
) {
    FONT("font/*"),
    IMAGE("image/*"),
    VIDEO("video/*"),
    AUDIO("audio/*");
    @Throws(IOException::class)
    fun writeTo(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object PARSER {
        private val lookup = lazy {
            values().associateBy { it.value }
        }

        /**
         * Only the four exact wildcard strings parse; anything else throws IOException.
         */
        @Throws(IOException::class)
        fun parse(node: JsonNode): MediaTypeCategory =
            lookup.value[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for MediaTypeCategory: '$node'")
    }
}
