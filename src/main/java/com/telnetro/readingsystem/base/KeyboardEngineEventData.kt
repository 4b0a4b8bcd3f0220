package com.telnetro.readingsystem.base

import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A key event in the reader view; type is KEYDOWN or KEYUP.
 */
public class KeyboardEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.KEYBOARD_ENGINE_EVENT,
    type: EngineEventDataType,
) : ReaderViewEngineEventData(objectType = objectType, type = type) {
    public companion object {
        /**
         * objectType may be absent and then defaults to KEYBOARD_ENGINE_EVENT; type is required.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): KeyboardEngineEventData {
            val objectTypeNode = node["objectType"]
            // Only an absent objectType falls back to KEYBOARD_ENGINE_EVENT; a present value is
            // parsed as given.
            val objectType = if (objectTypeNode == null)
                EngineEventDataObjectType.KEYBOARD_ENGINE_EVENT
            else
                EngineEventDataObjectType.parse(objectTypeNode)

            // type has no default, so a message without it raises IOException here.
            val typeNode = node["type"] ?: throw IOException("JsonParser: Property missing when parsing KeyboardEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)

            return KeyboardEngineEventData(objectType = objectType, type = type)
        }
    }
}
