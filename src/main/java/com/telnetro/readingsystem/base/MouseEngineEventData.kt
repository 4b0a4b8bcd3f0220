package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A mouse event in the reader view (CLICK, DBLCLICK ...).
 */
public class MouseEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.MOUSE_ENGINE_EVENT,
    type: EngineEventDataType,
    /**
     * The publication resource under the mouse, or null when the event is not on one.
     */
    public val mediaResource: EngineEventMediaResourceData?,
) : ReaderViewEngineEventData(objectType = objectType, type = type) {
    /**
     * The base class writes objectType and type first; a missing resource is written as JSON null.
     */
    @Throws(IOException::class)
    public override fun serialize(generator: JsonGenerator) {
        // objectType and type come first, from the base class, before the resource field.
        super.serialize(generator)
        if (mediaResource != null) {
            generator.writeFieldName("mediaResource")
            // The resource writes fields only, so its braces are written here.
            generator.writeStartObject()
            mediaResource.serialize(generator)
            generator.writeEndObject()
        } else {
            // A missing resource is written as null rather than left out; parse turns that null
            // back into no resource.
            generator.writeNullField("mediaResource")
        }
    }

    public companion object {
        /**
         * objectType may be absent and then defaults to MOUSE_ENGINE_EVENT; mediaResource may be
         * absent or null, and any other non-object value is rejected.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): MouseEngineEventData {
            val objectTypeNode = node["objectType"]
            // Only an absent objectType gets the default; a present value is parsed as given.
            val objectType = if (objectTypeNode == null)
                EngineEventDataObjectType.MOUSE_ENGINE_EVENT
            else
                EngineEventDataObjectType.parse(objectTypeNode)

            val typeNode = node["type"] ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)

            val mediaResourceNode = node["mediaResource"]
            // Null and absent both mean no resource. Anything present must be an object, because
            // EngineEventMediaResourceData.parse reads named fields from it.
            val mediaResource = if (mediaResourceNode == null || mediaResourceNode.isNull) {
                null
            } else if (mediaResourceNode is ObjectNode) {
                EngineEventMediaResourceData.parse(mediaResourceNode)
            } else {
                // A string, number or array raises IOException here instead of being dropped, so a
                // malformed event is not read as one without a resource.
                throw IOException("JsonParser: Expected an object when parsing EngineEventMediaResourceData. Actual: $mediaResourceNode")
            }

            return MouseEngineEventData(
                objectType = objectType,
                type = type,
                mediaResource = mediaResource,
            )
        }
    }
}
