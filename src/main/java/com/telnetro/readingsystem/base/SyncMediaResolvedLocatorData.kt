/*
 * Holds a locator together with the spine document index and Sync Media Timeline position it
 * resolves to, and converts it to and from JSON. serialize writes three named fields into an
 * object the caller has already opened, wrapping each nested value in its own braces; parse reads
 * the same three names back from an ObjectNode and throws IOException if any is missing or a
 * nested value is not an object. The nested types are written and read through their own serialize
 * and parse, so a round trip depends on those pairs matching.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/** Data type containing data for a locator that has been resolved for synchronization media data. */
data class SyncMediaResolvedLocatorData (
    /** The resolved locator. */
    val locator: SimpleLocatorData,
    
    /** The document index in the spine that this locator resolves to. */
    val readerDocumentIndexInSpine: Int,
    
    /** The position on the Sync Media Timeline that this locator resolves to. */
    val syncMediaTimelinePosition: SyncMediaTimelinePositionData
) {
    
    /**
     * Writes only fields, not the enclosing braces, so the caller must call writeStartObject
     * before and writeEndObject after; the output has the shape
     * "locator":{...},"readerDocumentIndexInSpine":3,"syncMediaTimelinePosition":{...}.
     */
    fun serialize(generator: JsonGenerator) {
        // locator
        generator.writeFieldName("locator")
        generator.writeStartObject()
        
        // Braces are opened and closed here around the nested call, matching the convention this
        // class's own serialize follows.
        this.locator.serialize(generator)
        
        generator.writeEndObject()
        // readerDocumentIndexInSpine
        generator.writeFieldName("readerDocumentIndexInSpine")
        generator.writeNumber(this.readerDocumentIndexInSpine)
        // syncMediaTimelinePosition
        generator.writeFieldName("syncMediaTimelinePosition")
        generator.writeStartObject()
        
        this.syncMediaTimelinePosition.serialize(generator)
        
        generator.writeEndObject()
    }

    
    companion object {
        fun parse(node: ObjectNode): SyncMediaResolvedLocatorData {
            // locator
            val locatorNode = node.get("locator")
            if (locatorNode == null) {
                throw IOException("JsonParser: Property missing when parsing SyncMediaResolvedLocatorData: 'locator'")
            }
            
            if (locatorNode !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode)
            }
            
            val locator = SimpleLocatorData.parse(locatorNode)
            // readerDocumentIndexInSpine
            val readerDocumentIndexInSpineNode = node.get("readerDocumentIndexInSpine")
            if (readerDocumentIndexInSpineNode == null) {
                throw IOException("JsonParser: Property missing when parsing SyncMediaResolvedLocatorData: 'readerDocumentIndexInSpine'")
            }
            
            // Jackson's asInt does not fail: a string such as "7" gives 7, while text that cannot
            // convert, an object or a JSON null gives 0.
            val readerDocumentIndexInSpine = readerDocumentIndexInSpineNode.asInt()
            // syncMediaTimelinePosition
            val syncMediaTimelinePositionNode = node.get("syncMediaTimelinePosition")
            if (syncMediaTimelinePositionNode == null) {
                throw IOException("JsonParser: Property missing when parsing SyncMediaResolvedLocatorData: 'syncMediaTimelinePosition'")
            }
            
            if (syncMediaTimelinePositionNode !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: " + syncMediaTimelinePositionNode)
            }
            
            val syncMediaTimelinePosition = SyncMediaTimelinePositionData.parse(syncMediaTimelinePositionNode)
            
            return SyncMediaResolvedLocatorData(
                locator = locator,
                readerDocumentIndexInSpine = readerDocumentIndexInSpine,
                syncMediaTimelinePosition = syncMediaTimelinePosition
            )
        }
    }
}
