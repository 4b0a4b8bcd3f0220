/*
 * Models two progress notifications that the reading engine sends while it builds either a content
 * position timeline or a sync media timeline. Both pair an Int id with a Double progress.
 * serialize writes type first and then the id and progress, and each parse reads the two by name
 * and throws IOException when one is absent. The kinds differ in their type name and in the id
 * field, timelineId versus syncMediaTimelineId, so a receiver has to pick the parser by type
 * before calling it.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeMessage
import java.io.IOException

/**
 * Progress reports from the reading engine while it builds a timeline; each carries the id under
 * which the native side registered the progress callback.
 */
sealed class ReaderPublicationIncomingNotification(type: String) : NativeBridgeMessage(type) {
    /**
     * Adds no fields; the subclasses' serialize calls reach the base type field through it.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Progress for a content position timeline, keyed by timelineId.
     */
    class ContentPositionTimelineCreateProgress(
        val timelineId: Int,
        val progress: Double,
    ) : ReaderPublicationIncomingNotification("IReaderPublicationContentPositionTimelineCreateProgressNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)
            generator.writeFieldName("progress")
            generator.writeNumber(progress)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ContentPositionTimelineCreateProgress {
                val timelineIdNode = node["timelineId"] ?: throw IOException("JsonParser: Property missing when parsing ContentPositionTimelineCreateProgress: 'timelineId'")
                val timelineId = timelineIdNode.asInt()
                val progressNode = node["progress"] ?: throw IOException("JsonParser: Property missing when parsing ContentPositionTimelineCreateProgress: 'progress'")
                // asDouble turns a JSON integer such as 1 into 1.0 and a non-numeric value into
                // 0.0; the value is not clamped to any range.
                val progress = progressNode.asDouble()
                return ContentPositionTimelineCreateProgress(timelineId, progress)
            }
        }
    }

    /**
     * Same shape as ContentPositionTimelineCreateProgress, but the id is sent under
     * syncMediaTimelineId, so the two parsers are not interchangeable.
     */
    class SyncMediaTimelineCreateProgress(
        val syncMediaTimelineId: Int,
        val progress: Double,
    ) : ReaderPublicationIncomingNotification("IReaderPublicationSyncMediaTimelineCreateProgressNotification") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("syncMediaTimelineId")
            generator.writeNumber(syncMediaTimelineId)
            generator.writeFieldName("progress")
            generator.writeNumber(progress)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SyncMediaTimelineCreateProgress {
                val syncMediaTimelineIdNode = node["syncMediaTimelineId"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineCreateProgress: 'syncMediaTimelineId'")
                val syncMediaTimelineId = syncMediaTimelineIdNode.asInt()
                val progressNode = node["progress"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineCreateProgress: 'progress'")
                val progress = progressNode.asDouble()
                return SyncMediaTimelineCreateProgress(syncMediaTimelineId, progress)
            }
        }
    }
}
