package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Signals that the gesture type active in the reader view changed.
 */
public class ActiveGestureTypeChangedEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.ACTIVE_GESTURE_TYPE_CHANGED_ENGINE_EVENT,
    type: EngineEventDataType,
    /**
     * The gesture type now active, or null when no gesture is active.
     */
    public val newGestureType: ReaderViewGestureType?,
) : ReaderViewEngineEventData(objectType = objectType, type = type) {
    /**
     * The base class writes objectType and type first; a null gesture type is written as JSON null.
     */
    @Throws(IOException::class)
    public override fun serialize(generator: JsonGenerator) {
        // The base class writes objectType and type first, so every reader view event starts with
        // the same two keys.
        super.serialize(generator)
        if (newGestureType != null) {
            // Only the field name is written here, because the gesture type writes just its value;
            // the two calls must stay paired.
            generator.writeFieldName("newGestureType")
            newGestureType.serialize(generator)
        } else {
            // A null is written rather than leaving the key out; parse reads an absent key and a
            // JSON null alike.
            generator.writeNullField("newGestureType")
        }
    }

    public companion object {
        /**
         * objectType may be absent and then defaults to ACTIVE_GESTURE_TYPE_CHANGED_ENGINE_EVENT;
         * newGestureType may be absent or null.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): ActiveGestureTypeChangedEngineEventData {
            val objectTypeNode = node["objectType"]
            // Only an absent key gets the default; any present value goes to
            // EngineEventDataObjectType.parse.
            val objectType = if (objectTypeNode == null)
                EngineEventDataObjectType.ACTIVE_GESTURE_TYPE_CHANGED_ENGINE_EVENT
            else
                EngineEventDataObjectType.parse(objectTypeNode)

            val typeNode = node["type"] ?: throw IOException("JsonParser: Property missing when parsing ActiveGestureTypeChangedEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)

            val newGestureTypeNode = node["newGestureType"]
            // An absent key and a JSON null both give null, which matches what serialize writes
            // when no gesture is active.
            val newGestureType = if (newGestureTypeNode == null || newGestureTypeNode.isNull) null else ReaderViewGestureType.parse(newGestureTypeNode)

            return ActiveGestureTypeChangedEngineEventData(
                objectType = objectType,
                type = type,
                newGestureType = newGestureType,
            )
        }
    }
}
