/*
 * Models the engine event for a change in swipe navigation gesture progress. It adds no fields to
 * ReaderViewEngineEventData, so the inherited serialize writes only objectType and type. parse is
 * the inverse for a JSON object.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Signals a change in the progress of a swipe navigation gesture.
 */
public class SwipeNavigationGestureProgressEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SWIPE_NAVIGATION_GESTURE_PROGRESS_ENGINE_EVENT,
    type: EngineEventDataType,
) : ReaderViewEngineEventData(objectType = objectType, type = type) {
    public companion object {
        /**
         * objectType may be absent and then defaults to
         * SWIPE_NAVIGATION_GESTURE_PROGRESS_ENGINE_EVENT; type is required.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): SwipeNavigationGestureProgressEngineEventData {
            // The default applies only when objectType is absent. A JSON null is still handed to
            // EngineEventDataObjectType.parse.
            val objectTypeNode = node["objectType"]
            val objectType = if (objectTypeNode == null)
                EngineEventDataObjectType.SWIPE_NAVIGATION_GESTURE_PROGRESS_ENGINE_EVENT
            else
                EngineEventDataObjectType.parse(objectTypeNode)

            // There is no fallback for type, so its absence aborts the parse with an IOException.
            val typeNode = node["type"] ?: throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgressEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)

            return SwipeNavigationGestureProgressEngineEventData(objectType = objectType, type = type)
        }
    }
}
