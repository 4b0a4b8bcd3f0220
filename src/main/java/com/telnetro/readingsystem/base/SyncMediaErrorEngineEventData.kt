/*
 * Extends the sync media event with an optional error message. serialize lets the base class write
 * objectType, type, elapsed time and timeline position, then appends errorMessage, writing an
 * explicit null when there is none. parse repeats each base step itself, because the base parse
 * returns a plain SyncMediaEngineEventData and not this subclass, and then reads errorMessage.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * An error of a sync media player.
 */
public class SyncMediaErrorEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_ERROR_ENGINE_EVENT,
    type: EngineEventDataType,
    approximateElapsedTimeMs: Int,
    syncMediaTimelinePosition: SyncMediaTimelinePositionData,
    /**
     * A description of the error, or null when the engine gives none.
     */
    public val errorMessage: String?,
) : SyncMediaEngineEventData(
    objectType = objectType,
    type = type,
    approximateElapsedTimeMs = approximateElapsedTimeMs,
    syncMediaTimelinePosition = syncMediaTimelinePosition,
) {
    /**
     * The base class writes its fields first.
     */
    @Throws(IOException::class)
    public override fun serialize(generator: JsonGenerator) {
        // Calling super first puts the base fields ahead of errorMessage in every error event
        // object.
        super.serialize(generator)
        if (errorMessage != null) {
            generator.writeFieldName("errorMessage")
            generator.writeString(errorMessage)
        } else {
            // Writing null instead of omitting the field means errorMessage is always present, and
            // parse accepts either form.
            generator.writeNullField("errorMessage")
        }
    }

    public companion object {
        /**
         * objectType may be absent and then defaults to SYNC_MEDIA_ERROR_ENGINE_EVENT; errorMessage
         * may be absent or null, the other properties are required.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): SyncMediaErrorEngineEventData {
            val objectTypeNode = node["objectType"]
            // Only an absent objectType takes this default. A present one, even a JSON null, goes
            // to EngineEventDataObjectType.parse.
            val objectType = if (objectTypeNode == null)
                EngineEventDataObjectType.SYNC_MEDIA_ERROR_ENGINE_EVENT
            else
                EngineEventDataObjectType.parse(objectTypeNode)

            val typeNode = node["type"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)

            val approximateElapsedTimeMsNode = node["approximateElapsedTimeMs"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'approximateElapsedTimeMs'")
            // asInt converts rather than checks, so only absence is rejected here. A non-numeric
            // value such as "abc" gives 0 instead of an error.
            val approximateElapsedTimeMs = approximateElapsedTimeMsNode.asInt()

            val syncMediaTimelinePositionNode = node["syncMediaTimelinePosition"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'syncMediaTimelinePosition'")
            // A position given as anything other than an object, a JSON null included, is rejected
            // before SyncMediaTimelinePositionData.parse runs.
            if (syncMediaTimelinePositionNode !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $syncMediaTimelinePositionNode")
            }
            val syncMediaTimelinePosition = SyncMediaTimelinePositionData.parse(syncMediaTimelinePositionNode)

            val errorMessageNode = node["errorMessage"]
            // An absent message and a JSON null both give null, which matches what serialize
            // writes when there is no message. Any other value is read as its text, so 42 becomes
            // "42".
            val errorMessage = if (errorMessageNode == null || errorMessageNode.isNull) null else errorMessageNode.asText()

            return SyncMediaErrorEngineEventData(
                objectType = objectType,
                type = type,
                approximateElapsedTimeMs = approximateElapsedTimeMs,
                syncMediaTimelinePosition = syncMediaTimelinePosition,
                errorMessage = errorMessage,
            )
        }
    }
}
