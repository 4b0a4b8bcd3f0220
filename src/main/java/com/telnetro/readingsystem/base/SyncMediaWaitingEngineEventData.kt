/*
 * Carries, as JSON, the engine event that says a sync media player is waiting. It adds two flags
 * for what the player waits on to the fields of SyncMediaEngineEventData. Both flags may be true
 * at once, and the class does not require either of them to be true. serialize writes the base
 * fields first and then the two booleans, leaving the outer braces to the caller. The companion's
 * parse reads the properties in a fixed order, throws IOException at the first missing one, and
 * passes them to the constructor.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Signals that a sync media player waits before it can go on playing.
 */
public class SyncMediaWaitingEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_WAITING_ENGINE_EVENT,
    type: EngineEventDataType,
    approximateElapsedTimeMs: Int,
    syncMediaTimelinePosition: SyncMediaTimelinePositionData,
    /**
     * True while the player waits for its media object renderers.
     */
    public val waitingForMediaObjectRenderers: Boolean,
    /**
     * True while the player waits for the view to show its position.
     */
    public val waitingForViewSynchronization: Boolean,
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
        // The base fields come first; the flags follow as JSON true or false, not as strings.
        super.serialize(generator)
        generator.writeFieldName("waitingForMediaObjectRenderers")
        generator.writeBoolean(waitingForMediaObjectRenderers)
        generator.writeFieldName("waitingForViewSynchronization")
        generator.writeBoolean(waitingForViewSynchronization)
    }

    public companion object {
        /**
         * objectType may be absent and then defaults to SYNC_MEDIA_WAITING_ENGINE_EVENT; the other
         * properties are required.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): SyncMediaWaitingEngineEventData {
            val objectTypeNode = node["objectType"]
            // Only an absent property takes this default; an explicit JSON null is passed to
            // EngineEventDataObjectType.parse.
            val objectType = if (objectTypeNode == null)
                EngineEventDataObjectType.SYNC_MEDIA_WAITING_ENGINE_EVENT
            else
                EngineEventDataObjectType.parse(objectTypeNode)

            val typeNode = node["type"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)

            val approximateElapsedTimeMsNode = node["approximateElapsedTimeMs"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'approximateElapsedTimeMs'")
            val approximateElapsedTimeMs = approximateElapsedTimeMsNode.asInt()

            val syncMediaTimelinePositionNode = node["syncMediaTimelinePosition"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'syncMediaTimelinePosition'")
            // The position must be a JSON object. A JSON null or an array raises IOException
            // naming SyncMediaTimelinePositionData, for example "Actual: null".
            if (syncMediaTimelinePositionNode !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $syncMediaTimelinePositionNode")
            }
            val syncMediaTimelinePosition = SyncMediaTimelinePositionData.parse(syncMediaTimelinePositionNode)

            val waitingForMediaObjectRenderersNode = node["waitingForMediaObjectRenderers"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'waitingForMediaObjectRenderers'")
            // asBoolean never fails. true gives true, text "true" gives true, and any number other
            // than 0 gives true; text "yes" or a JSON null gives false.
            val waitingForMediaObjectRenderers = waitingForMediaObjectRenderersNode.asBoolean()

            val waitingForViewSynchronizationNode = node["waitingForViewSynchronization"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'waitingForViewSynchronization'")
            // The property must be present, but any value is coerced as above, so a value of the
            // wrong type reads as false instead of raising.
            val waitingForViewSynchronization = waitingForViewSynchronizationNode.asBoolean()

            return SyncMediaWaitingEngineEventData(
                objectType = objectType,
                type = type,
                approximateElapsedTimeMs = approximateElapsedTimeMs,
                syncMediaTimelinePosition = syncMediaTimelinePosition,
                waitingForMediaObjectRenderers = waitingForMediaObjectRenderers,
                waitingForViewSynchronization = waitingForViewSynchronization,
            )
        }
    }
}
