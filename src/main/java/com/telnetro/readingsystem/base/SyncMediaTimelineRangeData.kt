package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A range of a Sync Media Timeline, from its start position to its end position.
 */
data class SyncMediaTimelineRangeData(
    val start: SyncMediaTimelinePositionData,
    val end: SyncMediaTimelinePositionData,
) {
    /**
     * Writes the fields only; the caller writes the start and end of the object. Each position
     * gets its braces here.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("start")
        generator.writeStartObject()
        start.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("end")
        generator.writeStartObject()
        end.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaTimelineRangeData {
            // Inside run the node is this. A JSON null fails the object check instead of counting
            // as missing.
            val start = node.get("start")?.run {
                if (this !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $this")
                SyncMediaTimelinePositionData.parse(this)
            } ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineRangeData: 'start'")
            // Same rules as start. The missing-property message names 'end'.
            val end = node.get("end")?.run {
                if (this !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $this")
                SyncMediaTimelinePositionData.parse(this)
            } ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineRangeData: 'end'")
            // Nothing checks that start comes before end. Both positions are taken as given.
            return SyncMediaTimelineRangeData(start = start, end = end)
        }
    }
}
