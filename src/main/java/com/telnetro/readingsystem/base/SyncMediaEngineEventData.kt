package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * An event of a sync media player, with the player's position on the Sync Media Timeline when it
 * happened. The other sync media events extend it with their own fields.
 */
public open class SyncMediaEngineEventData(
    public val objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_ENGINE_EVENT,
    public val type: EngineEventDataType,
    /**
     * The approximate time elapsed from the start of the timeline, in milliseconds.
     */
    public val approximateElapsedTimeMs: Int,
    /**
     * The player's position on the Sync Media Timeline.
     */
    public val syncMediaTimelinePosition: SyncMediaTimelinePositionData,
) {
    /**
     * Writes fields only; the caller opens and closes the object. Subclasses call this first and
     * then write their own fields.
     */
    @Throws(IOException::class)
    public open fun serialize(generator: JsonGenerator) {
        // Fields go out as objectType, type, approximateElapsedTimeMs, syncMediaTimelinePosition.
        // Subclasses call this first and append their own fields after these.
        generator.writeFieldName("objectType")
        objectType.serialize(generator)
        generator.writeFieldName("type")
        type.serialize(generator)
        generator.writeFieldName("approximateElapsedTimeMs")
        generator.writeNumber(approximateElapsedTimeMs)
        generator.writeFieldName("syncMediaTimelinePosition")
        // The position writes fields only, so its braces are written here.
        generator.writeStartObject()
        syncMediaTimelinePosition.serialize(generator)
        generator.writeEndObject()
    }

    public companion object {
        /**
         * objectType may be absent and then defaults to SYNC_MEDIA_ENGINE_EVENT; the other
         * properties are required.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): SyncMediaEngineEventData {
            val objectTypeNode = node["objectType"]
            // Only an absent objectType falls back to SYNC_MEDIA_ENGINE_EVENT. A present value,
            // JSON null included, is handed to EngineEventDataObjectType.parse.
            val objectType = if (objectTypeNode == null)
                EngineEventDataObjectType.SYNC_MEDIA_ENGINE_EVENT
            else
                EngineEventDataObjectType.parse(objectTypeNode)

            val typeNode = node["type"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)

            val approximateElapsedTimeMsNode = node["approximateElapsedTimeMs"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventData: 'approximateElapsedTimeMs'")
            // asInt does not reject a non-number. A JSON null or non-numeric text reads as 0, and
            // a fraction is truncated, for example 1500.9 becomes 1500.
            val approximateElapsedTimeMs = approximateElapsedTimeMsNode.asInt()

            val syncMediaTimelinePositionNode = node["syncMediaTimelinePosition"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventData: 'syncMediaTimelinePosition'")
            // A JSON null is present but not an ObjectNode, so it fails here rather than being
            // treated as absent.
            if (syncMediaTimelinePositionNode !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $syncMediaTimelinePositionNode")
            }
            val syncMediaTimelinePosition = SyncMediaTimelinePositionData.parse(syncMediaTimelinePositionNode)

            return SyncMediaEngineEventData(
                objectType = objectType,
                type = type,
                approximateElapsedTimeMs = approximateElapsedTimeMs,
                syncMediaTimelinePosition = syncMediaTimelinePosition,
            )
        }
    }
}
