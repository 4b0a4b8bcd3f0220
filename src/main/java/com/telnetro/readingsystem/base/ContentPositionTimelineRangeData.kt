package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A range of a content position timeline, from start to end, counted in the timeline's unit. The
 * content position timeline messages carry it as their integer range.
 */
data class ContentPositionTimelineRangeData(
    val start: Int,
    val end: Int,
) {
    /**
     * Writes the fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("start")
        generator.writeNumber(start)
        generator.writeFieldName("end")
        generator.writeNumber(end)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ContentPositionTimelineRangeData {
            val start = node.get("start")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing ContentPositionTimelineRangeData: 'start'")
            val end = node.get("end")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing ContentPositionTimelineRangeData: 'end'")
            return ContentPositionTimelineRangeData(start = start, end = end)
        }
    }
}
