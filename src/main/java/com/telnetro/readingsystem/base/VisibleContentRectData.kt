/*
 * Holds one visible content rectangle and converts it to and from a JSON object with Jackson.
 * serialize writes the fields into an object the caller has already opened and hands each nested
 * value to its own serialize. parse reads each property from an ObjectNode through the nested
 * types' parse and builds the instance only after every required field is read. A missing required
 * property, or a value of the wrong JSON shape, ends parsing with an IOException.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException
import geometry.ZoomRect

data class VisibleContentRectData(
    val clientRect: ZoomRect,
    val locator: SimpleLocatorData,
    val nodeData: EngineEventTargetNodeData? = null,
    val type: VisibleContentRectType,
) {
    /**
     * The caller writes the enclosing start and end object; this method opens and closes a nested
     * object around each delegate call.
     */
    fun serialize(generator: JsonGenerator) {
        run {
            generator.writeFieldName("clientRect");
            generator.writeStartObject();

            clientRect.serialize(generator);
            generator.writeEndObject();
        }
        run {
            generator.writeFieldName("locator");
            generator.writeStartObject();

            locator.serialize(generator);
            generator.writeEndObject();
        }
        // When null, nodeData is left out rather than written as JSON null, because parse rejects
        // an explicit null as not being an object.
        if(nodeData != null) {
            generator.writeFieldName("nodeData");
            generator.writeStartObject();

            nodeData.serialize(generator);
            generator.writeEndObject();
        }
        // The enum writes type as a bare number, not inside an object.
        generator.writeFieldName("type");
        type.serialize(generator);
    }    
    
    companion object {
        fun parse(node: ObjectNode): VisibleContentRectData {
            var _clientRect: ZoomRect? = null

            run {
                val prop = node.get("clientRect")
                if(prop == null) {
                    throw IOException("JsonParser: Property missing when parsing VisibleContentRectData: 'clientRect'")
                }
                
                if(prop is ObjectNode) {
                    _clientRect = ZoomRect.parse(prop);
                } else {
                    throw IOException("JsonParser: Expected an object when parsing Rect. Actual: $prop");
                }
            }
            var _locator: SimpleLocatorData? = null

            run {
                val prop = node.get("locator")
                if(prop == null) {
                    throw IOException("JsonParser: Property missing when parsing VisibleContentRectData: 'locator'")
                }
                
                if(prop is ObjectNode) {
                    _locator = SimpleLocatorData.parse(prop);
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $prop");
                }
            }
            var _nodeData: EngineEventTargetNodeData? = null

            run {
                val prop = node.get("nodeData")
                //Optional property: stays null when absent
                if(prop != null) {
                    _nodeData = if(prop is ObjectNode) {
                        // The nodeType text picks the parser: "0" picks the base type, "1" an XML
                        // element, and "101" a sync media XML element. A numeric 101 also matches,
                        // because asText turns it into "101".
                        val subtypeDescriptor = prop.get("nodeType").asText()
                    
                        when (subtypeDescriptor) {
                            "0"->EngineEventTargetNodeData.parse(prop);
                            "101"->SyncMediaEngineEventTargetXmlElementNodeData.parse(prop);
                            "1"->EngineEventTargetXmlElementNodeData.parse(prop);
                            else -> throw IOException("JsonParser: Unknown subtype value when parsing EngineEventTargetNodeData: '$subtypeDescriptor'")
                        }
                    
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing EngineEventTargetNodeData. Actual: $prop");
                    }
                }
            }
            var _type: VisibleContentRectType? = null

            run {
                val prop = node.get("type")
                if(prop == null) {
                    throw IOException("JsonParser: Property missing when parsing VisibleContentRectData: 'type'")
                }
                
                // This property gets no shape check. The enum's parse reads the node as an int and
                // throws IOException for any value other than 1 or 2.
                _type = VisibleContentRectType.parse(prop);
            }
            
            // Each !! holds, because each required block either assigned its variable or threw.
            return VisibleContentRectData(
                _clientRect!!,
                _locator!!,
                _nodeData,
                _type!!,
                
            );
        }
    }    
}
