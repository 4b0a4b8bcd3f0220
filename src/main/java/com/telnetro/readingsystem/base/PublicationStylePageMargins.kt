package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import geometry.ViewportPoint
import java.io.IOException

/**
 * The page margins of the publication's pages, one length per side. The constructor takes the
 * sides in the order left, top, right, bottom.
 */
data class PublicationStylePageMargins(
    val left: ViewportPoint,
    val top: ViewportPoint,
    val right: ViewportPoint,
    val bottom: ViewportPoint,
) {
    /**
     * Writes fields only, each side as an object; the caller writes the start and end of the
     * object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Sides are written in alphabetical order (bottom, left, right, top), not in the
        // constructor order left, top, right, bottom.
        writeSide(generator, "bottom", bottom)
        writeSide(generator, "left", left)
        writeSide(generator, "right", right)
        writeSide(generator, "top", top)
    }

    /**
     * Each side writes fields only, so the braces are written here.
     */
    private fun writeSide(generator: JsonGenerator, name: String, side: ViewportPoint) {
        generator.writeFieldName(name)
        generator.writeStartObject()
        side.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        /**
         * All four sides are required and must be objects.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PublicationStylePageMargins {
            // Sides are read in constructor order, so a missing left is reported before a missing
            // top.
            return PublicationStylePageMargins(
                left = parseSide(node, "left"),
                top = parseSide(node, "top"),
                right = parseSide(node, "right"),
                bottom = parseSide(node, "bottom"),
            )
        }

        private fun parseSide(node: ObjectNode, name: String): ViewportPoint {
            val sideNode = node.get(name)
                ?: throw IOException("JsonParser: Property missing when parsing PublicationStylePageMargins: '$name'")
            // A JSON null side counts as present, so it fails this object check rather than the
            // missing check.
            if (sideNode !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing Length. Actual: $sideNode")
            }
            return ViewportPoint.parse(node = sideNode)
        }
    }
}
