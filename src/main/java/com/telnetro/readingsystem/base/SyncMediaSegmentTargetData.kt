/*
 * An engine event target for an element in a Media Overlay Document, adding nothing to
 * EngineEventTargetData but a default objectType of SYNC_MEDIA_SEGMENT_TARGET and a JSON parser.
 * serialize defers fully to the base class; parse reads the six constructor fields from an
 * ObjectNode and builds an instance. Keys must be present even when their value may be null:
 * locator, nodeData and readerDocumentIndexInSpine accept an explicit JSON null but throw
 * IOException if the key is absent, while objectType alone may be omitted.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/** An engine event target that is an xml element inside a Media Overlay Document. */
class SyncMediaSegmentTargetData (
    frameworkComponent: EngineEventTargetFrameworkComponent,
    
    /**
     * A locator that points to the element that triggered the event.
     */
    locator: SimpleLocatorData?,
    
    /** The media type of the document. */
    mediaType: String,
    
    /** The data for the xml element inside the Media Overlay Document that this object is connected to. */
    nodeData: SyncMediaEngineEventTargetXmlElementNodeData?,
    
    objectType: EngineEventTargetObjectType = EngineEventTargetObjectType.SYNC_MEDIA_SEGMENT_TARGET,
    
    /** The document index in the spine of the document that emitted the event, or null if no document emitted the event. */
    readerDocumentIndexInSpine: Int?
) : EngineEventTargetData (
    frameworkComponent = frameworkComponent,
    locator = locator,
    mediaType = mediaType,
    nodeData = nodeData,
    objectType = objectType,
    readerDocumentIndexInSpine = readerDocumentIndexInSpine
) {
    /**
     * Adds no fields of its own, so the output is exactly what the base class writes.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    
    companion object {
        fun parse(node: ObjectNode): SyncMediaSegmentTargetData {
            // frameworkComponent
            val frameworkComponentNode = node.get("frameworkComponent")
            if (frameworkComponentNode == null) {
                throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'frameworkComponent'")
            }
            
            val frameworkComponent = EngineEventTargetFrameworkComponent.parse(frameworkComponentNode)
            // locator
            val locatorNode = node.get("locator")
            if (locatorNode == null) {
                throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'locator'")
            }
            
            // isNull is true only for an explicit JSON null, since an absent key was already
            // rejected above; a non-null value that is not an object, such as a string, throws.
            val locator = if (locatorNode.isNull) {
                null
            } else {
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode)
                }
                
                SimpleLocatorData.parse(locatorNode)
            }
            // mediaType
            val mediaTypeNode = node.get("mediaType")
            if (mediaTypeNode == null) {
                throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'mediaType'")
            }
            
            // asText turns any scalar into text, so the number 5 becomes "5", and a JSON null
            // becomes the string "null" rather than a Kotlin null.
            val mediaType = mediaTypeNode.asText()
            // nodeData
            val nodeDataNode = node.get("nodeData")
            if (nodeDataNode == null) {
                throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'nodeData'")
            }
            
            val nodeData = if (nodeDataNode.isNull) {
                null
            } else {
                if (nodeDataNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventTargetXmlElementNodeData. Actual: " + nodeDataNode)
                }
                
                SyncMediaEngineEventTargetXmlElementNodeData.parse(nodeDataNode)
            }
            // objectType
            val objectTypeNode = node.get("objectType")
            // Unlike the other keys, a missing objectType falls back to the same default as the
            // constructor, so input without it still parses; a present value goes through
            // EngineEventTargetObjectType.parse.
            val objectType = if (objectTypeNode == null) {
                EngineEventTargetObjectType.SYNC_MEDIA_SEGMENT_TARGET
            } else {
                EngineEventTargetObjectType.parse(objectTypeNode)
            }
            // readerDocumentIndexInSpine
            val readerDocumentIndexInSpineNode = node.get("readerDocumentIndexInSpine")
            if (readerDocumentIndexInSpineNode == null) {
                throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'readerDocumentIndexInSpine'")
            }
            
            val readerDocumentIndexInSpine = if (readerDocumentIndexInSpineNode.isNull) {
                null
            } else {
                // A present non-null value goes through asInt, which yields 0 for text that cannot
                // be read as a number, so "abc" becomes index 0.
                readerDocumentIndexInSpineNode.asInt()
            }
            
            return SyncMediaSegmentTargetData(
                frameworkComponent = frameworkComponent,
                locator = locator,
                mediaType = mediaType,
                nodeData = nodeData,
                objectType = objectType,
                readerDocumentIndexInSpine = readerDocumentIndexInSpine
            )
        }
    }
}
