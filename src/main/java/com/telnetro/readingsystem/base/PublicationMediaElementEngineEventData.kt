package com.telnetro.readingsystem.base

import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * An event of a media element (audio or video) inside a publication document; type names which one
 * (MEDIA_ELEMENT_PLAY, MEDIA_ELEMENT_PAUSED ...).
 */
public class PublicationMediaElementEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.PUBLICATION_MEDIA_ELEMENT_ENGINE_EVENT,
    type: EngineEventDataType,
) : ReaderViewEngineEventData(objectType = objectType, type = type) {
    public companion object {
        /**
         * objectType may be absent and then defaults to PUBLICATION_MEDIA_ELEMENT_ENGINE_EVENT;
         * type is required.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): PublicationMediaElementEngineEventData {
            val objectTypeNode = node["objectType"]
            // An absent objectType falls back to PUBLICATION_MEDIA_ELEMENT_ENGINE_EVENT. A present
            // one is kept as parsed, even if it names another event kind.
            val objectType = if (objectTypeNode == null)
                EngineEventDataObjectType.PUBLICATION_MEDIA_ELEMENT_ENGINE_EVENT
            else
                EngineEventDataObjectType.parse(objectTypeNode)

            val typeNode = node["type"] ?: throw IOException("JsonParser: Property missing when parsing PublicationMediaElementEngineEventData: 'type'")
            // Any EngineEventDataType the enum parser accepts is kept. Nothing here limits it to
            // media element types.
            val type = EngineEventDataType.parse(typeNode)

            return PublicationMediaElementEngineEventData(objectType = objectType, type = type)
        }
    }
}
