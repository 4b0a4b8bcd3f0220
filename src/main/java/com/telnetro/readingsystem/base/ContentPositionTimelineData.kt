package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A content position timeline as the engine creates it: its length in its unit, and the engine's
 * serialized form of it (opaque to the app).
 */
data class ContentPositionTimelineData(
    val timelineLength: Int,
    val unit: ContentPositionTimelineUnit,
    val serializedData: String,
) {
    /**
     * Writes the fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("timelineLength")
        generator.writeNumber(timelineLength)
        generator.writeFieldName("unit")
        unit.serialize(generator)
        generator.writeFieldName("serializedData")
        generator.writeString(serializedData)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ContentPositionTimelineData {
            val timelineLength = node.get("timelineLength")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing ContentPositionTimelineData: 'timelineLength'")
            val unit = node.get("unit")?.let { ContentPositionTimelineUnit.parse(it) }
                ?: throw IOException("JsonParser: Property missing when parsing ContentPositionTimelineData: 'unit'")
            val serializedData = node.get("serializedData")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing ContentPositionTimelineData: 'serializedData'")
            return ContentPositionTimelineData(
                timelineLength = timelineLength,
                unit = unit,
                serializedData = serializedData,
            )
        }
    }
}
