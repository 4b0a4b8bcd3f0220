package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * One segment of a Sync Media Timeline: its duration in milliseconds, and whether that duration
 * is fixed or not yet known (then it is an estimate, replaced when the engine reports a change).
 */
data class SyncMediaSegmentData(
    val durationMs: Int,
    val durationType: SyncMediaSegmentDurationType,
) {
    /**
     * Writes the fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("durationMs")
        generator.writeNumber(durationMs)
        generator.writeFieldName("durationType")
        durationType.serialize(generator)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaSegmentData {
            val durationMs = node.get("durationMs")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentData: 'durationMs'")
            // The enum's own parser rejects an unknown value.
            val durationType = node.get("durationType")?.let { SyncMediaSegmentDurationType.parse(it) }
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentData: 'durationType'")
            return SyncMediaSegmentData(durationMs = durationMs, durationType = durationType)
        }
    }
}
