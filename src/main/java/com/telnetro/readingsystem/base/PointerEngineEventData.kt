package com.telnetro.readingsystem.base

import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A pointer event in the reader view; type is POINTERDOWN, POINTERMOVE, POINTERUP or POINTERCANCEL.
 */
public class PointerEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.POINTER_ENGINE_EVENT,
    type: EngineEventDataType,
) : ReaderViewEngineEventData(objectType = objectType, type = type) {
    public companion object {
        /**
         * objectType may be absent and then defaults to POINTER_ENGINE_EVENT; type is required.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): PointerEngineEventData {
            val objectTypeNode = node["objectType"]
            // An absent objectType falls back to POINTER_ENGINE_EVENT. A present one is kept as
            // parsed, even if it names another event kind.
            val objectType = if (objectTypeNode == null)
                EngineEventDataObjectType.POINTER_ENGINE_EVENT
            else
                EngineEventDataObjectType.parse(objectTypeNode)

            val typeNode = node["type"] ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'type'")
            // Any EngineEventDataType is kept; nothing here limits it to the pointer types.
            val type = EngineEventDataType.parse(typeNode)

            return PointerEngineEventData(objectType = objectType, type = type)
        }
    }
}
