/*
 * Carries a sync media player's playback-range event as JSON, adding playbackRange to the fields
 * that SyncMediaEngineEventData keeps. serialize calls the base first, then writes playbackRange;
 * the caller opens and closes the outer object. The companion's parse reads the properties in a
 * fixed order, throws IOException at the first one that is missing or not an object, and builds
 * the event with the constructor.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * An event of a sync media player's playback range: the range's end was reached or the range was
 * removed.
 */
public class SyncMediaRangeEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_RANGE_ENGINE_EVENT,
    type: EngineEventDataType,
    approximateElapsedTimeMs: Int,
    syncMediaTimelinePosition: SyncMediaTimelinePositionData,
    /**
     * The playback range the event is about.
     */
    public val playbackRange: SyncMediaPlaybackRangeData,
) : SyncMediaEngineEventData(
    objectType = objectType,
    type = type,
    approximateElapsedTimeMs = approximateElapsedTimeMs,
    syncMediaTimelinePosition = syncMediaTimelinePosition,
) {
    /**
     * The base class writes its fields first.
     */
    @Throws(IOException::class)
    public override fun serialize(generator: JsonGenerator) {
        // Runs first so the base fields come ahead of playbackRange in the output. parse reads by
        // name, so this order matters only to readers of the text.
        super.serialize(generator)
        generator.writeFieldName("playbackRange")
        // playbackRange's fields go inside braces written here, the same object shape that parse
        // checks for with its ObjectNode test.
        generator.writeStartObject()
        playbackRange.serialize(generator)
        generator.writeEndObject()
    }

    public companion object {
        /**
         * objectType may be absent and then defaults to SYNC_MEDIA_RANGE_ENGINE_EVENT; the other
         * properties are required.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): SyncMediaRangeEngineEventData {
            val objectTypeNode = node["objectType"]
            // An explicit JSON null is a node, not an absent property, so it goes to
            // EngineEventDataObjectType.parse instead of taking the default.
            val objectType = if (objectTypeNode == null)
                EngineEventDataObjectType.SYNC_MEDIA_RANGE_ENGINE_EVENT
            else
                EngineEventDataObjectType.parse(objectTypeNode)

            val typeNode = node["type"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaRangeEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)

            val approximateElapsedTimeMsNode = node["approximateElapsedTimeMs"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaRangeEngineEventData: 'approximateElapsedTimeMs'")
            // asInt checks no type: text "1500" gives 1500, 2.9 gives 2, and "abc" gives 0, with
            // no error.
            val approximateElapsedTimeMs = approximateElapsedTimeMsNode.asInt()

            val syncMediaTimelinePositionNode = node["syncMediaTimelinePosition"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaRangeEngineEventData: 'syncMediaTimelinePosition'")
            if (syncMediaTimelinePositionNode !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $syncMediaTimelinePositionNode")
            }
            val syncMediaTimelinePosition = SyncMediaTimelinePositionData.parse(syncMediaTimelinePositionNode)

            val playbackRangeNode = node["playbackRange"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaRangeEngineEventData: 'playbackRange'")
            // An array or an explicit null fails here with the node's own text in the message, for
            // example "Actual: null".
            if (playbackRangeNode !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing SyncMediaPlaybackRangeData. Actual: $playbackRangeNode")
            }
            val playbackRange = SyncMediaPlaybackRangeData.parse(playbackRangeNode)

            return SyncMediaRangeEngineEventData(
                objectType = objectType,
                type = type,
                approximateElapsedTimeMs = approximateElapsedTimeMs,
                syncMediaTimelinePosition = syncMediaTimelinePosition,
                playbackRange = playbackRange,
            )
        }
    }
}
