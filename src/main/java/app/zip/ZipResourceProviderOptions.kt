package app.zip

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options of a ZIP resource provider: the size in bytes of the chunk cache it reads the archive
 * through (ZipResourceProvider's chunkCacheSize). Null leaves the default; serialize leaves it
 * out.
 */
data class ZipResourceProviderOptions(
    val chunkCacheSize: Int? = null,
) {
    /**
     * Writes the non-null fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Leaving the field out on null makes parse read it back as null, so the default survives
        // a round trip.
        if (chunkCacheSize != null) generator.writeNumberField("chunkCacheSize", chunkCacheSize)
    }

    companion object {
        /**
         * chunkCacheSize is optional; an absent one or a JSON null gives null.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ZipResourceProviderOptions {
            return ZipResourceProviderOptions(
                chunkCacheSize = node.get("chunkCacheSize")?.takeUnless { it.isNull }?.asInt(),
            )
        }
    }
}
