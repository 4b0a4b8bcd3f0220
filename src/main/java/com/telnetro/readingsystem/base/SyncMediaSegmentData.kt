package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * One segment of a Sync Media Timeline: its approximate duration in milliseconds, and whether that
 * duration is fixed or not yet known (an estimate until the engine reports the real one).
 */
data class SyncMediaSegmentData(
    val approximateDurationMs: Int,
    val durationType: SyncMediaSegmentDurationType,
) {
    /**
     * Writes the fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("approximateDurationMs")
        generator.writeNumber(approximateDurationMs)
        generator.writeFieldName("durationType")
        // After writeFieldName exactly one value must follow, so the enum's serialize has to write
        // a single JSON value.
        durationType.serialize(generator)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaSegmentData {
            // Only an absent property raises, because asInt never returns null. A JSON null reads
            // as 0, and 1500.7 truncates to 1500.
            val approximateDurationMs = node.get("approximateDurationMs")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentData: 'approximateDurationMs'")
            // The enum's own parser rejects an unknown value.
            val durationType = node.get("durationType")?.let { SyncMediaSegmentDurationType.parse(it) }
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentData: 'durationType'")
            return SyncMediaSegmentData(approximateDurationMs = approximateDurationMs, durationType = durationType)
        }
    }
}
