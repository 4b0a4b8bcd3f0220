/*
 * Carries the segment-active engine event as JSON, with no fields beyond those of
 * SyncMediaEngineEventData. It has no serialize of its own, so writing it runs the inherited
 * serialize for the base fields only. The companion's parse reads the object in a fixed order and
 * throws IOException at the first missing required property. A node lacking both 'type' and
 * 'syncMediaTimelinePosition' therefore reports 'type'.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Signals that a segment of the Sync Media Timeline became active.
 */
public class SyncMediaSegmentActiveEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_SEGMENT_ACTIVE_ENGINE_EVENT,
    type: EngineEventDataType,
    approximateElapsedTimeMs: Int,
    syncMediaTimelinePosition: SyncMediaTimelinePositionData,
) : SyncMediaEngineEventData(
    objectType = objectType,
    type = type,
    approximateElapsedTimeMs = approximateElapsedTimeMs,
    syncMediaTimelinePosition = syncMediaTimelinePosition,
) {
    public companion object {
        /**
         * objectType may be absent and then defaults to SYNC_MEDIA_SEGMENT_ACTIVE_ENGINE_EVENT; the
         * other properties are required.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): SyncMediaSegmentActiveEngineEventData {
            val objectTypeNode = node["objectType"]
            // Only a truly absent property takes this default; an explicit JSON null is handed to
            // EngineEventDataObjectType.parse.
            val objectType = if (objectTypeNode == null)
                EngineEventDataObjectType.SYNC_MEDIA_SEGMENT_ACTIVE_ENGINE_EVENT
            else
                EngineEventDataObjectType.parse(objectTypeNode)

            val typeNode = node["type"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)

            val approximateElapsedTimeMsNode = node["approximateElapsedTimeMs"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'approximateElapsedTimeMs'")
            // There is no range or type check: a text value such as "abc" becomes 0 instead of
            // failing.
            val approximateElapsedTimeMs = approximateElapsedTimeMsNode.asInt()

            val syncMediaTimelinePositionNode = node["syncMediaTimelinePosition"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'syncMediaTimelinePosition'")
            // The position must be a JSON object. Anything else, a JSON null included, raises
            // IOException before the nested parse runs.
            if (syncMediaTimelinePositionNode !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $syncMediaTimelinePositionNode")
            }
            val syncMediaTimelinePosition = SyncMediaTimelinePositionData.parse(syncMediaTimelinePositionNode)

            return SyncMediaSegmentActiveEngineEventData(
                objectType = objectType,
                type = type,
                approximateElapsedTimeMs = approximateElapsedTimeMs,
                syncMediaTimelinePosition = syncMediaTimelinePosition,
            )
        }
    }
}
