/*
 * Carries an engine event that asks to move to a new location, and converts it to and from JSON.
 * serialize lets the parent write its fields into the open object, then adds this class's fields,
 * with the locator and related event as nested objects. The three nullable fields are always
 * written, as JSON null when unset, because parse requires every key except objectType to be
 * present even when its value is null.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Represents a reader view engine-generated event that signals that the engine wants to change its location.
 */
public class NavigationIntentEngineEventData (
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.NAVIGATION_INTENT_ENGINE_EVENT,
    type: EngineEventDataType,
    /**
     *  Indicates whether the target location is within the same document. 
     */
    public val internalNavigation: Boolean,
    /**
     *  The target location the engine wants to change to. 
     */
    public val locator: SimpleLocatorData,
    /**
     *  Index of the reader document at the target location. 
     */
    public val readerDocumentIndexInSpine: Int?,
    /**
     *  Reference to what triggered the navigation intent event. 
     */
    public val relatedEvent: MouseEngineEventData?,
    /**
     *  Index of the reader document that generated the event. 
     */
    public val sourceReaderDocumentIndexInSpine: Int?
) : ReaderViewEngineEventData(objectType=objectType, type=type) {
    /**
     * Writes fields only, not the enclosing braces, so the caller must have opened the object and
     * must close it afterwards.
     */
    @Throws(IOException::class)
    public override fun serialize(generator: JsonGenerator) {
        // The parent's fields go first, into the same open object.
        super.serialize(generator)
        generator.writeFieldName("internalNavigation")
        generator.writeBoolean(internalNavigation)
        generator.writeFieldName("locator")
        generator.writeStartObject()
        locator.serialize(generator)
        generator.writeEndObject()
        // A null index is written as an explicit null field rather than left out, since parse
        // throws when the key is absent.
        if (readerDocumentIndexInSpine != null) {
            generator.writeFieldName("readerDocumentIndexInSpine")
            // Smart cast applies here because readerDocumentIndexInSpine is a val.
            generator.writeNumber(readerDocumentIndexInSpine)
        } else {
            generator.writeNullField("readerDocumentIndexInSpine")
        }
        if (relatedEvent != null) {
            generator.writeFieldName("relatedEvent")
            // As with locator, the braces of the nested object are written here around the child's
            // own fields.
            generator.writeStartObject()
            relatedEvent.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("relatedEvent")
        }
        if (sourceReaderDocumentIndexInSpine != null) {
            generator.writeFieldName("sourceReaderDocumentIndexInSpine")
            generator.writeNumber(sourceReaderDocumentIndexInSpine)
        } else {
            generator.writeNullField("sourceReaderDocumentIndexInSpine")
        }
    }
    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): NavigationIntentEngineEventData {
            val objectTypeNode: JsonNode? = node.get("objectType")
            var objectType: EngineEventDataObjectType
            
            // objectType is the only field with a default: a missing key falls back to
            // NAVIGATION_INTENT_ENGINE_EVENT, the same as the constructor default.
            if (objectTypeNode == null) {
                objectType = EngineEventDataObjectType.NAVIGATION_INTENT_ENGINE_EVENT
            } else {
                objectType = EngineEventDataObjectType.parse(objectTypeNode)
            }
            
            val typeNode: JsonNode? = node.get("type")
            var type: EngineEventDataType
            
            // type has no default, so a missing key is an error.
            if (typeNode == null) {
                throw IOException("JsonParser: Property missing when parsing NavigationIntentEngineEventData: 'type'")
            } else {
                type = EngineEventDataType.parse(typeNode)
            }
            
            val internalNavigationNode: JsonNode? = node.get("internalNavigation")
            var internalNavigation: Boolean
            
            if (internalNavigationNode == null) {
                throw IOException("JsonParser: Property missing when parsing NavigationIntentEngineEventData: 'internalNavigation'")
            } else {
                // Jackson's asBoolean does not reject mismatched types. The text "true" gives
                // true, a number gives true when non-zero, and most other values give false.
                internalNavigation = internalNavigationNode.asBoolean()
            }
            
            val locatorNode: JsonNode? = node.get("locator")
            var locator: SimpleLocatorData
            
            if (locatorNode == null) {
                throw IOException("JsonParser: Property missing when parsing NavigationIntentEngineEventData: 'locator'")
            } else {
                // locator cannot be null. An explicit null or an array fails here, because neither
                // is an ObjectNode.
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${locatorNode}")
                }
                
                locator = SimpleLocatorData.parse(locatorNode)
            }
            
            // The key must exist, but its value may be null. This is the pattern for all three
            // nullable fields.
            val readerDocumentIndexInSpineNode: JsonNode? = node.get("readerDocumentIndexInSpine")
            var readerDocumentIndexInSpine: Int?
            
            if (readerDocumentIndexInSpineNode == null) {
                throw IOException("JsonParser: Property missing when parsing NavigationIntentEngineEventData: 'readerDocumentIndexInSpine'")
            } else {
                if (readerDocumentIndexInSpineNode.isNull()) {
                    readerDocumentIndexInSpine = null
                } else {
                    // asInt is lenient: 3.7 gives 3, and non-numeric text such as "abc" gives 0
                    // instead of failing.
                    readerDocumentIndexInSpine = readerDocumentIndexInSpineNode.asInt()
                }
            }
            
            val relatedEventNode: JsonNode? = node.get("relatedEvent")
            var relatedEvent: MouseEngineEventData?
            
            if (relatedEventNode == null) {
                throw IOException("JsonParser: Property missing when parsing NavigationIntentEngineEventData: 'relatedEvent'")
            } else {
                if (relatedEventNode.isNull()) {
                    relatedEvent = null
                } else {
                    // A non-null relatedEvent must be a JSON object, so a string or number is
                    // rejected here.
                    if (relatedEventNode !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: ${relatedEventNode}")
                    }
                    
                    relatedEvent = MouseEngineEventData.parse(relatedEventNode)
                }
            }
            
            val sourceReaderDocumentIndexInSpineNode: JsonNode? = node.get("sourceReaderDocumentIndexInSpine")
            var sourceReaderDocumentIndexInSpine: Int?
            
            if (sourceReaderDocumentIndexInSpineNode == null) {
                throw IOException("JsonParser: Property missing when parsing NavigationIntentEngineEventData: 'sourceReaderDocumentIndexInSpine'")
            } else {
                if (sourceReaderDocumentIndexInSpineNode.isNull()) {
                    sourceReaderDocumentIndexInSpine = null
                } else {
                    sourceReaderDocumentIndexInSpine = sourceReaderDocumentIndexInSpineNode.asInt()
                }
            }
            
            // Arguments are positional and follow the constructor order, with objectType and type
            // first.
            return NavigationIntentEngineEventData(objectType, type, internalNavigation, locator, readerDocumentIndexInSpine, relatedEvent, sourceReaderDocumentIndexInSpine)
        }
    }
}
