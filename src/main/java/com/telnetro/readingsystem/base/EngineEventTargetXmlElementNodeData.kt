package com.telnetro.readingsystem.base

import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * An engine event target node that is an xml element of a publication document.
 */
public open class EngineEventTargetXmlElementNodeData(
    nodeType: EngineEventTargetNodeType = EngineEventTargetNodeType.XML_ELEMENT,
) : EngineEventTargetNodeData(nodeType = nodeType) {
    public companion object {
        /**
         * nodeType is required, since readers pick the subtype by it.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): EngineEventTargetXmlElementNodeData {
            val nodeTypeNode = node["nodeType"] ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetXmlElementNodeData: 'nodeType'")
            // The parsed nodeType is kept as read, not forced to XML_ELEMENT; the default applies
            // only when the object is built in code.
            return EngineEventTargetXmlElementNodeData(nodeType = EngineEventTargetNodeType.parse(nodeTypeNode))
        }
    }
}
