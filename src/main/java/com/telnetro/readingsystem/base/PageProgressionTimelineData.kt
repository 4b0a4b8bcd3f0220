package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A reader view's page progression timeline as the engine reports it: its type, its number of
 * navigable pages and the range of it that is visible.
 */
data class PageProgressionTimelineData(
    val timelineType: PageProgressionTimelineType,
    val totalNumberOfPages: Int,
    val visibleTimelineRange: PageProgressionTimelineRangeData,
) {
    /**
     * Writes the fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("timelineType")
        timelineType.serialize(generator)
        generator.writeFieldName("totalNumberOfPages")
        generator.writeNumber(totalNumberOfPages)
        generator.writeFieldName("visibleTimelineRange")
        // The range's serialize writes fields only, so its braces are written here.
        generator.writeStartObject()
        visibleTimelineRange.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PageProgressionTimelineData {
            // The enum's own parser rejects an unknown value.
            val timelineType = node.get("timelineType")?.let { PageProgressionTimelineType.parse(it) }
                ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineData: 'timelineType'")
            // asInt does not check the node type. Text that cannot be read as a number becomes 0
            // rather than failing.
            val totalNumberOfPages = node.get("totalNumberOfPages")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineData: 'totalNumberOfPages'")
            val visibleTimelineRange = node.get("visibleTimelineRange")?.run {
                // A present value that is not an object, JSON null included, fails here with
                // "Expected an object", not "missing".
                if (this !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelineRangeData. Actual: $this")
                PageProgressionTimelineRangeData.parse(this)
            } ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineData: 'visibleTimelineRange'")
            // totalNumberOfPages is not checked against the visible range or against zero.
            return PageProgressionTimelineData(
                timelineType = timelineType,
                totalNumberOfPages = totalNumberOfPages,
                visibleTimelineRange = visibleTimelineRange,
            )
        }
    }
}
