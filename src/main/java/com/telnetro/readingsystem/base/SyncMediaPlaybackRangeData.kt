package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A playback range that a SyncMediaPlayer accepted: the range, the options it was set with, and an
 * id (the player's range version, which grows with each accepted range). Range events of the
 * engine carry it back.
 */
data class SyncMediaPlaybackRangeData(
    val id: Int,
    val options: SyncMediaPlaybackRangeOptions,
    val range: SyncMediaTimelineRangeData,
) {
    /**
     * Writes the fields only; the caller writes the start and end of the object. The options and
     * the range get their braces here.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Fields go out as id, options, range. parse reads them by name, so the order only shapes
        // the output.
        generator.writeFieldName("id")
        generator.writeNumber(id)
        generator.writeFieldName("options")
        generator.writeStartObject()
        options.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("range")
        generator.writeStartObject()
        range.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaPlaybackRangeData {
            // A JSON null id passes this check because the node is present, and asInt reads it as
            // 0. Non-numeric text reads as 0 too.
            val id = node.get("id")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaPlaybackRangeData: 'id'")
            // A JSON null for options or range is present but not an ObjectNode. It fails the type
            // check instead of the missing-property one.
            val options = node.get("options")?.run {
                if (this !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaPlaybackRangeOptions. Actual: $this")
                SyncMediaPlaybackRangeOptions.parse(this)
            } ?: throw IOException("JsonParser: Property missing when parsing SyncMediaPlaybackRangeData: 'options'")
            val range = node.get("range")?.run {
                if (this !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineRangeData. Actual: $this")
                SyncMediaTimelineRangeData.parse(this)
            } ?: throw IOException("JsonParser: Property missing when parsing SyncMediaPlaybackRangeData: 'range'")
            return SyncMediaPlaybackRangeData(id = id, options = options, range = range)
        }
    }
}
