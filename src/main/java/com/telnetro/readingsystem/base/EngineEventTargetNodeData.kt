package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The node that an engine event target points at. nodeType tells the subtype when parsing:
 * UNKNOWN for this class, XML_ELEMENT for EngineEventTargetXmlElementNodeData and
 * SYNC_MEDIA_XML_ELEMENT for SyncMediaEngineEventTargetXmlElementNodeData.
 */
public open class EngineEventTargetNodeData(
    public val nodeType: EngineEventTargetNodeType = EngineEventTargetNodeType.UNKNOWN,
) {
    /**
     * Writes fields only; the caller opens and closes the object.
     */
    @Throws(IOException::class)
    public open fun serialize(generator: JsonGenerator) {
        // Only the nodeType field is written here, since the caller writes the braces. Readers
        // pick the subtype by this key.
        generator.writeFieldName("nodeType")
        nodeType.serialize(generator)
    }

    public companion object {
        /**
         * nodeType is required, since readers pick the subtype by it.
         */
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): EngineEventTargetNodeData {
            val nodeTypeNode = node["nodeType"] ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetNodeData: 'nodeType'")
            // This always builds the base class, whatever nodeType says; a subtype's own parse has
            // to be called to get a subtype instance.
            return EngineEventTargetNodeData(nodeType = EngineEventTargetNodeType.parse(nodeTypeNode))
        }
    }
}
