package com.telnetro.readingsystem.base

import app.mediatype.MediaTypeCategory
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The publication resource (an image, for example) that an engine event happened on.
 */
data class EngineEventMediaResourceData(
    /**
     * The category of the resource's media type, or null when it has none of the known categories.
     */
    val mediaTypeCategory: MediaTypeCategory?,
    /**
     * The resource's URL inside the publication, or null when the resource has none.
     */
    val resourceUrl: String?,
) {
    /**
     * Writes fields only; null fields are written as JSON null.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        if (mediaTypeCategory != null) {
            // writeTo writes only the category's value, so the field name has to be written first.
            generator.writeFieldName("mediaTypeCategory")
            mediaTypeCategory.writeTo(generator)
        } else {
            // Both keys are always written, as a value or as null, so every message carries the
            // same set of keys.
            generator.writeNullField("mediaTypeCategory")
        }
        if (resourceUrl != null) {
            generator.writeFieldName("resourceUrl")
            generator.writeString(resourceUrl)
        } else {
            generator.writeNullField("resourceUrl")
        }
    }

    companion object {
        /**
         * Both fields may be absent or null.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): EngineEventMediaResourceData {
            val mediaTypeCategoryNode = node["mediaTypeCategory"]
            // An absent key and a JSON null both give null, so either form reads back as the same
            // object.
            val mediaTypeCategory = if (mediaTypeCategoryNode == null || mediaTypeCategoryNode.isNull) null else MediaTypeCategory.parse(mediaTypeCategoryNode)

            val resourceUrlNode = node["resourceUrl"]
            // A non-string value is not rejected; it is taken as its asText form.
            val resourceUrl = if (resourceUrlNode == null || resourceUrlNode.isNull) null else resourceUrlNode.asText()

            return EngineEventMediaResourceData(
                mediaTypeCategory = mediaTypeCategory,
                resourceUrl = resourceUrl,
            )
        }
    }
}
