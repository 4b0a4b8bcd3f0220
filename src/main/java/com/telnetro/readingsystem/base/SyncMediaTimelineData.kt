package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A Sync Media Timeline as the engine creates it: its format, approximate duration in
 * milliseconds, media objects and segments, and the default locator url of its reader
 * publication, if any.
 */
data class SyncMediaTimelineData(
    val approximateDurationMs: Int,
    val mediaObjects: List<SyncMediaObjectData>,
    val readerPublicationDefaultLocatorUrl: String?,
    val segments: List<SyncMediaSegmentData>,
    val syncMediaFormat: SyncMediaFormat,
) {
    /**
     * Writes the fields only; the caller writes the start and end of the object. A null default
     * locator url is written as an explicit JSON null.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("approximateDurationMs")
        generator.writeNumber(approximateDurationMs)
        generator.writeFieldName("mediaObjects")
        generator.writeStartArray()
        // Each element's serialize writes fields only, so the braces around every element are
        // written here. List order is kept.
        for (item in mediaObjects) {
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        // Writing an explicit null keeps the field present. parse maps both a JSON null and an
        // absent field back to null.
        if (readerPublicationDefaultLocatorUrl != null) {
            generator.writeFieldName("readerPublicationDefaultLocatorUrl")
            generator.writeString(readerPublicationDefaultLocatorUrl)
        } else {
            generator.writeNullField("readerPublicationDefaultLocatorUrl")
        }
        generator.writeFieldName("segments")
        generator.writeStartArray()
        for (item in segments) {
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        generator.writeFieldName("syncMediaFormat")
        syncMediaFormat.serialize(generator)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaTimelineData {
            // Only an absent property raises. A JSON null reads as 0.
            val approximateDurationMs = node.get("approximateDurationMs")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'approximateDurationMs'")
            // map iterates the node. A JSON null or a number gives an empty list without error.
            // One non-object element fails the whole parse.
            val mediaObjects = node.get("mediaObjects")?.map {
                if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaObjectData. Actual: $it")
                SyncMediaObjectData.parse(it)
            } ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'mediaObjects'")
            // Optional: absent or null gives no default locator url.
            val readerPublicationDefaultLocatorUrl = node.get("readerPublicationDefaultLocatorUrl")
                ?.let { if (it.isNull) null else it.asText() }
            // Same rules as mediaObjects: an empty array gives an empty list, and only an absent
            // property raises.
            val segments = node.get("segments")?.map {
                if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaSegmentData. Actual: $it")
                SyncMediaSegmentData.parse(it)
            } ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'segments'")
            // The enum's own parser rejects an unknown value.
            val syncMediaFormat = node.get("syncMediaFormat")?.let { SyncMediaFormat.parse(it) }
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'syncMediaFormat'")
            return SyncMediaTimelineData(
                approximateDurationMs = approximateDurationMs,
                mediaObjects = mediaObjects,
                readerPublicationDefaultLocatorUrl = readerPublicationDefaultLocatorUrl,
                segments = segments,
                syncMediaFormat = syncMediaFormat,
            )
        }
    }
}
