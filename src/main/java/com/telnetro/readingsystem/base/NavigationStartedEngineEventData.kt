/*
 * Carries the event that the reader view started a navigation, together with the NavigationAction
 * that started it. serialize adds navigationAction after the base fields. The companion's parse
 * reads the same three properties back from an object node.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Signals that the reader view started a navigation.
 */
public class NavigationStartedEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.NAVIGATION_STARTED_ENGINE_EVENT,
    type: EngineEventDataType,
    /**
     * The navigation action that started.
     */
    public val navigationAction: NavigationAction,
) : ReaderViewEngineEventData(objectType = objectType, type = type) {
    /**
     * The base class writes objectType and type first.
     */
    @Throws(IOException::class)
    public override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        // No start or end object is written around the value here, unlike mediaResource in
        // MouseEngineEventData, so navigationAction.serialize has to write a whole JSON value by
        // itself.
        generator.writeFieldName("navigationAction")
        navigationAction.serialize(generator)
    }

    public companion object {
        /**
         * objectType may be absent and then defaults to NAVIGATION_STARTED_ENGINE_EVENT; type and
         * navigationAction are required.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): NavigationStartedEngineEventData {
            val objectTypeNode = node["objectType"]
            // Only an absent objectType falls back to the default; a present one is parsed as
            // given and may name another event kind.
            val objectType = if (objectTypeNode == null)
                EngineEventDataObjectType.NAVIGATION_STARTED_ENGINE_EVENT
            else
                EngineEventDataObjectType.parse(objectTypeNode)

            val typeNode = node["type"] ?: throw IOException("JsonParser: Property missing when parsing NavigationStartedEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)

            // The node is passed on without an object check, unlike the nested objects of the
            // other data classes, so NavigationAction.parse receives whatever JSON kind was sent.
            val navigationActionNode = node["navigationAction"] ?: throw IOException("JsonParser: Property missing when parsing NavigationStartedEngineEventData: 'navigationAction'")
            val navigationAction = NavigationAction.parse(navigationActionNode)

            return NavigationStartedEngineEventData(
                objectType = objectType,
                type = type,
                navigationAction = navigationAction,
            )
        }
    }
}
