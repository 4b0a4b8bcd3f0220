package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A position in a page progression timeline: the index of a navigable page.
 */
data class PageProgressionTimelinePositionData(
    val pageIndex: Int,
) {
    /**
     * Writes the fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // This is the only field. Callers supply the braces, as PageProgressionTimelineRangeData
        // does for start and end.
        generator.writeFieldName("pageIndex")
        generator.writeNumber(pageIndex)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PageProgressionTimelinePositionData {
            // asInt does not check the node type: a non-numeric value becomes 0.
            val pageIndex = node.get("pageIndex")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelinePositionData: 'pageIndex'")
            // pageIndex is kept as read, and a negative value is not rejected.
            return PageProgressionTimelinePositionData(pageIndex = pageIndex)
        }
    }
}
