/*
 * Models the engine event for the end of a renderer scroll. It adds no fields to
 * ReaderViewEngineEventData, so the inherited serialize writes just objectType and type. parse
 * rebuilds it from a JSON object.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Signals that a scroll of the active renderer ended.
 */
public class RendererScrollEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.RENDERER_SCROLL_ENGINE_EVENT,
    type: EngineEventDataType,
) : ReaderViewEngineEventData(objectType = objectType, type = type) {
    public companion object {
        /**
         * objectType may be absent and then defaults to RENDERER_SCROLL_ENGINE_EVENT; type is
         * required.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): RendererScrollEngineEventData {
            // Only an absent objectType falls back to the default. A present one, even a JSON
            // null, goes to EngineEventDataObjectType.parse.
            val objectTypeNode = node["objectType"]
            val objectType = if (objectTypeNode == null)
                EngineEventDataObjectType.RENDERER_SCROLL_ENGINE_EVENT
            else
                EngineEventDataObjectType.parse(objectTypeNode)

            // type has no default, so a missing one throws.
            val typeNode = node["type"] ?: throw IOException("JsonParser: Property missing when parsing RendererScrollEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)

            return RendererScrollEngineEventData(objectType = objectType, type = type)
        }
    }
}
