package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A position on a Sync Media Timeline: the index of a segment and an offset, in milliseconds,
 * within it. A segment index equal to the number of segments is the end of the timeline.
 */
data class SyncMediaTimelinePositionData(
    val segmentIndex: Int,
    val offsetWithinSegmentMs: Int,
) {
    /**
     * Writes the fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Say the segments last 3000 and 2000 ms. Position (1, 500) then lies 3500 ms into the
        // timeline, and (2, 0) is its end.
        generator.writeFieldName("segmentIndex")
        generator.writeNumber(segmentIndex)
        generator.writeFieldName("offsetWithinSegmentMs")
        generator.writeNumber(offsetWithinSegmentMs)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaTimelinePositionData {
            // asInt does not check the node type: a non-numeric value becomes 0.
            val segmentIndex = node.get("segmentIndex")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelinePositionData: 'segmentIndex'")
            // Same as segmentIndex: a JSON null reads as 0, the segment's start. Nothing checks
            // the offset against the segment's duration.
            val offsetWithinSegmentMs = node.get("offsetWithinSegmentMs")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelinePositionData: 'offsetWithinSegmentMs'")
            return SyncMediaTimelinePositionData(
                segmentIndex = segmentIndex,
                offsetWithinSegmentMs = offsetWithinSegmentMs,
            )
        }
    }
}
