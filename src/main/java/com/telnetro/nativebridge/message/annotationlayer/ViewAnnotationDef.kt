/*
 * Pairs an annotation id with a SimpleLocatorData locator and converts the pair to and from JSON.
 * parse requires both keys and a locator that is a JSON object, and throws IOException otherwise.
 * serialize writes only the fields, so the caller opens and closes the surrounding object, as
 * CreateViewAnnotations does for each array element.
 */
package com.telnetro.nativebridge.message.annotationlayer

import serialization.JsonFieldWriter
import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ViewAnnotationDef(
    public val viewAnnotationId: Int,
    public val locator: SimpleLocatorData
) {
    fun serialize(generator: JsonGenerator) {
        // serialize 'viewAnnotationId'
        generator.writeFieldName("viewAnnotationId")
        // The helper is given the id and the next field name. The writeEndObject below has no
        // matching start in this method, so these three calls must stay in this order.
        JsonFieldWriter.writeIntAndStartObjectField(generator, viewAnnotationId, "locator")
        // serialize 'locator'
        locator.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        @Throws(IOException::class)
        fun parse(objectNode: ObjectNode): ViewAnnotationDef {
            val viewAnnotationId: Int
            val viewAnnotationIdNode = objectNode.get("viewAnnotationId")
            if (viewAnnotationIdNode != null) {
                // asInt turns a null or non-numeric value into 0 instead of failing.
                viewAnnotationId = viewAnnotationIdNode.asInt()
            } else {
                throw IOException(
                    "JsonParser: Property missing when parsing ViewAnnotationDef: 'viewAnnotationId'"
                )
            }
            val locator: SimpleLocatorData
            val locatorNode = objectNode.get("locator")
            if (locatorNode != null) {
                // A JSON null locator is not an ObjectNode, so it is rejected rather than accepted
                // as empty.
                if (locatorNode is ObjectNode) {
                    locator = SimpleLocatorData.parse(locatorNode)
                } else {
                    throw IOException(
                        "JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${locatorNode}"
                    )
                }
            } else {
                throw IOException(
                    "JsonParser: Property missing when parsing ViewAnnotationDef: 'locator'"
                )
            }

            return ViewAnnotationDef(
                viewAnnotationId,
                locator
            )
        }
    }
}
