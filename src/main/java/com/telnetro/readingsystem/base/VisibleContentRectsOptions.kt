package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * What fetchRectsForVisibleContent returns: rectangles of which type (line boxes or elements),
 * and whether each carries the data of its node (VisibleContentRectData.nodeData).
 */
data class VisibleContentRectsOptions(
    val includeNodeData: Boolean? = null,
    val rectType: VisibleContentRectType? = null,
) {
    /**
     * Writes the non-null fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Null fields are left out rather than written as JSON null, so parse on the other side
        // gives null back.
        if (includeNodeData != null) generator.writeBooleanField("includeNodeData", includeNodeData)
        if (rectType != null) {
            generator.writeFieldName("rectType")
            rectType.serialize(generator)
        }
    }

    companion object {
        /**
         * Both properties are optional; an absent one or a JSON null gives null.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): VisibleContentRectsOptions {
            // takeUnless makes a JSON null equal to an absent property; without it asBoolean would
            // turn null into false.
            return VisibleContentRectsOptions(
                includeNodeData = node.get("includeNodeData")?.takeUnless { it.isNull }?.asBoolean(),
                rectType = node.get("rectType")?.takeUnless { it.isNull }?.let { VisibleContentRectType.parse(it) },
            )
        }
    }
}
