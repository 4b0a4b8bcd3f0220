/*
 * Carries, as JSON, the engine event sent when a timeline segment's duration changes. It adds the
 * segment's index and its old and new durations in milliseconds to the fields of
 * SyncMediaEngineEventData. serialize calls the base first and then writes the three numbers; the
 * caller opens and closes the object. The companion's parse checks the required properties in a
 * fixed order, throws IOException at the first missing one, and builds the event with the
 * constructor.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Signals that the duration of a segment on the Sync Media Timeline became known or changed.
 */
public class SyncMediaSegmentDurationChangedEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_SEGMENT_DURATION_CHANGED_EVENT,
    type: EngineEventDataType,
    approximateElapsedTimeMs: Int,
    syncMediaTimelinePosition: SyncMediaTimelinePositionData,
    /**
     * The index of the segment on the timeline.
     */
    public val segmentIndex: Int,
    /**
     * The segment's duration before the change, in milliseconds.
     */
    public val oldDurationMs: Int,
    /**
     * The segment's duration after the change, in milliseconds.
     */
    public val newDurationMs: Int,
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
        // Runs before the three numbers so the base fields come first in the output. The caller
        // has already written the opening brace.
        super.serialize(generator)
        generator.writeFieldName("segmentIndex")
        // Written as plain numbers: segmentIndex 2, oldDurationMs 4000 and newDurationMs 4210 come
        // out as "segmentIndex":2,"oldDurationMs":4000,"newDurationMs":4210 after the base fields.
        generator.writeNumber(segmentIndex)
        generator.writeFieldName("oldDurationMs")
        generator.writeNumber(oldDurationMs)
        generator.writeFieldName("newDurationMs")
        generator.writeNumber(newDurationMs)
    }

    public companion object {
        /**
         * objectType may be absent and then defaults to SYNC_MEDIA_SEGMENT_DURATION_CHANGED_EVENT;
         * the other properties are required.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): SyncMediaSegmentDurationChangedEngineEventData {
            val objectTypeNode = node["objectType"]
            // An explicit JSON null is present, not absent, so only a missing objectType takes
            // this default.
            val objectType = if (objectTypeNode == null)
                EngineEventDataObjectType.SYNC_MEDIA_SEGMENT_DURATION_CHANGED_EVENT
            else
                EngineEventDataObjectType.parse(objectTypeNode)

            val typeNode = node["type"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)

            val approximateElapsedTimeMsNode = node["approximateElapsedTimeMs"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'approximateElapsedTimeMs'")
            // asInt converts without checking the type: "1500" gives 1500, 2.9 gives 2, and "abc"
            // gives 0.
            val approximateElapsedTimeMs = approximateElapsedTimeMsNode.asInt()

            val syncMediaTimelinePositionNode = node["syncMediaTimelinePosition"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'syncMediaTimelinePosition'")
            if (syncMediaTimelinePositionNode !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $syncMediaTimelinePositionNode")
            }
            val syncMediaTimelinePosition = SyncMediaTimelinePositionData.parse(syncMediaTimelinePositionNode)

            val segmentIndexNode = node["segmentIndex"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'segmentIndex'")
            // The index is not checked against the timeline's segment count or for a negative
            // value; whatever number arrives is kept.
            val segmentIndex = segmentIndexNode.asInt()

            val oldDurationMsNode = node["oldDurationMs"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'oldDurationMs'")
            val oldDurationMs = oldDurationMsNode.asInt()

            val newDurationMsNode = node["newDurationMs"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'newDurationMs'")
            // parse does not require newDurationMs to differ from oldDurationMs, and a non-numeric
            // value of either becomes 0.
            val newDurationMs = newDurationMsNode.asInt()

            return SyncMediaSegmentDurationChangedEngineEventData(
                objectType = objectType,
                type = type,
                approximateElapsedTimeMs = approximateElapsedTimeMs,
                syncMediaTimelinePosition = syncMediaTimelinePosition,
                segmentIndex = segmentIndex,
                oldDurationMs = oldDurationMs,
                newDurationMs = newDurationMs,
            )
        }
    }
}
