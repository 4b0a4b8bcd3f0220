/*
 * Carries the event that a navigation in the reader view has ended. It adds no fields, so it has
 * no serialize override and the base class alone writes it. The companion's parse rebuilds it from
 * a JSON object node.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Signals that the reader view finished a navigation.
 */
public class NavigationEndedEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.NAVIGATION_ENDED_ENGINE_EVENT,
    type: EngineEventDataType,
) : ReaderViewEngineEventData(objectType = objectType, type = type) {
    public companion object {
        /**
         * objectType may be absent and then defaults to NAVIGATION_ENDED_ENGINE_EVENT; type is
         * required.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): NavigationEndedEngineEventData {
            val objectTypeNode = node["objectType"]
            // Only an absent objectType falls back to the default; a present one is parsed as
            // given, even if it names another event kind.
            val objectType = if (objectTypeNode == null)
                EngineEventDataObjectType.NAVIGATION_ENDED_ENGINE_EVENT
            else
                EngineEventDataObjectType.parse(objectTypeNode)

            val typeNode = node["type"] ?: throw IOException("JsonParser: Property missing when parsing NavigationEndedEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)

            return NavigationEndedEngineEventData(objectType = objectType, type = type)
        }
    }
}
