package com.telnetro.readingsystem.base

import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * An engine event target node that is an xml element inside a Media Overlay Document.
 */
public class SyncMediaEngineEventTargetXmlElementNodeData(
    nodeType: EngineEventTargetNodeType = EngineEventTargetNodeType.SYNC_MEDIA_XML_ELEMENT,
) : EngineEventTargetXmlElementNodeData(nodeType = nodeType) {
    public companion object {
        /**
         * nodeType is required, since readers pick the subtype by it.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): SyncMediaEngineEventTargetXmlElementNodeData {
            // Unlike objectType in the event classes, nodeType does not fall back to the
            // constructor default. A missing nodeType fails the parse.
            val nodeTypeNode = node["nodeType"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'nodeType'")
            return SyncMediaEngineEventTargetXmlElementNodeData(nodeType = EngineEventTargetNodeType.parse(nodeTypeNode))
        }
    }
}
