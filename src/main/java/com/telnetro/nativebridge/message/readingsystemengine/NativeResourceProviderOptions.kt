/*
 * Describes a native resource provider to the engine: its id, an optional manifest of
 * ResourceMetadata, and two boolean switches. serialize writes id, manifest, waitForConfiguration
 * and fetchPageItems as fields of an object the caller opens. parse reads them back and treats
 * manifest as the only optional property.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import app.mediatype.ResourceMetadata
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A resource provider on the native side, named to the engine by id. manifest is the provider's
 * resource manifest, null when the provider gives none.
 */
data class NativeResourceProviderOptions(
    val id: Int,
    val manifest: List<ResourceMetadata>?,
    val waitForConfiguration: Boolean,
    val fetchPageItems: Boolean,
) {
    /**
     * Writes the fields only; the caller opens and closes the enclosing object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("id")
        generator.writeNumber(id)
        // A null manifest is written as an explicit JSON null rather than left out, so the field
        // is always present; an empty list is written as [].
        if (manifest != null) {
            generator.writeFieldName("manifest")
            generator.writeStartArray()
            for (item in manifest) {
                // Each item becomes one object in the array, opened and closed here around
                // writeJson.
                generator.writeStartObject()
                item.writeJson(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        } else {
            generator.writeNullField("manifest")
        }
        generator.writeFieldName("waitForConfiguration")
        generator.writeBoolean(waitForConfiguration)
        generator.writeFieldName("fetchPageItems")
        generator.writeBoolean(fetchPageItems)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): NativeResourceProviderOptions {
            val idNode = node["id"] ?: throw IOException("JsonParser: Property missing when parsing NativeResourceProviderOptions: 'id'")
            val id = idNode.asInt()
            val manifestNode = node["manifest"]
            // An absent manifest and an explicit JSON null both map to null, so parse accepts
            // either form, and a later serialize writes it as null.
            val manifest: List<ResourceMetadata>? = if (manifestNode == null || manifestNode.isNull) {
                null
            } else {
                // Any element that is not an object aborts the whole parse with IOException; for a
                // manifest of [{...}, 3], the second element throws.
                manifestNode.map { item ->
                    if (item !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ResourceMetadata. Actual: $item")
                    }
                    ResourceMetadata.parse(item)
                }
            }
            val waitForConfigurationNode = node["waitForConfiguration"] ?: throw IOException("JsonParser: Property missing when parsing NativeResourceProviderOptions: 'waitForConfiguration'")
            val waitForConfiguration = waitForConfigurationNode.asBoolean()
            val fetchPageItemsNode = node["fetchPageItems"] ?: throw IOException("JsonParser: Property missing when parsing NativeResourceProviderOptions: 'fetchPageItems'")
            val fetchPageItems = fetchPageItemsNode.asBoolean()
            return NativeResourceProviderOptions(id, manifest, waitForConfiguration, fetchPageItems)
        }
    }
}
