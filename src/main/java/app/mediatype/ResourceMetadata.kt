package app.mediatype

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * What is known of one resource: its path, size in bytes, whether it is stored uncompressed (only
 * such resources serve byte ranges) and its media type. Unknown values are null.
 */
data class ResourceMetadata(
    val path: String,
    val size: Long? = null,
    val isStored: Boolean? = null,
    val mediaType: String? = null,
) {
    /**
     * Byte ranges can be served only from stored data.
     */
    val acceptsRanges: Boolean?
        get() = isStored

    /**
     * Writes fields only; the caller opens and closes the object. Null values are left out.
     */
    @Throws(IOException::class)
    fun writeJson(generator: JsonGenerator) {
        // Path is always written because parse requires it.
        generator.writeFieldName("path")
        generator.writeString(path)
        // Left out rather than written as null; parse reads absence and JSON null the same way.
        if (size != null) {
            generator.writeFieldName("size")
            generator.writeNumber(size)
        }
        if (isStored != null) {
            generator.writeFieldName("isStored")
            generator.writeBoolean(isStored)
        }
        if (mediaType != null) {
            generator.writeFieldName("mediaType")
            generator.writeString(mediaType)
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ResourceMetadata {
            val path = node.get("path")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing ResourceMetadata: 'path'")
            // An explicit JSON null is read as absence, so null round-trips whether it was written
            // or left out.
            val size = node.get("size")?.takeUnless { it.isNull }?.asLong()
            val isStored = node.get("isStored")?.takeUnless { it.isNull }?.asBoolean()
            val mediaType = node.get("mediaType")?.takeUnless { it.isNull }?.asText()
            return ResourceMetadata(path = path, size = size, isStored = isStored, mediaType = mediaType)
        }
    }
}
