/*
 * Holds the style options the reader view applies and converts them to and from JSON. Every field
 * is optional. serialize writes only the set fields, in alphabetical order. parse turns absent or
 * JSON-null properties back into null, so unset fields stay unset through a write and a parse.
 * Nested options use their own serialize and parse.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * How the reader view styles the publication's content. A null field leaves the publication's
 * own style in place; serialize leaves it out.
 */
data class PublicationStyleOptions(
    val defaultFontFamily: PublicationStyleOptionsDefaultFontFamily? = null,
    val fontScale: Double? = null,
    val fontSet: PublicationStyleFontSet? = null,
    val lineSpacing: Double? = null,
    val pageMargins: PublicationStylePageMargins? = null,
    val palette: PublicationStylePalette? = null,
) {
    /**
     * Writes the non-null fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // defaultFontFamily gets no surrounding braces here, so its own serialize must write a
        // whole JSON value.
        if (defaultFontFamily != null) {
            generator.writeFieldName("defaultFontFamily")
            defaultFontFamily.serialize(generator)
        }
        if (fontScale != null) {
            generator.writeFieldName("fontScale")
            generator.writeNumber(fontScale)
        }
        if (fontSet != null) {
            generator.writeFieldName("fontSet")
            // fontSet, pageMargins and palette write fields only, so their braces are opened and
            // closed here around each call.
            generator.writeStartObject()
            fontSet.serialize(generator)
            generator.writeEndObject()
        }
        if (lineSpacing != null) {
            generator.writeFieldName("lineSpacing")
            generator.writeNumber(lineSpacing)
        }
        if (pageMargins != null) {
            generator.writeFieldName("pageMargins")
            generator.writeStartObject()
            pageMargins.serialize(generator)
            generator.writeEndObject()
        }
        if (palette != null) {
            generator.writeFieldName("palette")
            generator.writeStartObject()
            palette.serialize(generator)
            generator.writeEndObject()
        }
    }

    companion object {
        /**
         * Every property is optional; an absent one or a JSON null gives null. A present object
         * property must be an object, and an enum value must be known.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PublicationStyleOptions {
            // This node goes to its parser without an object check; only fontSet, pageMargins and
            // palette must be JSON objects.
            val defaultFontFamily = node.get("defaultFontFamily")?.takeUnless { it.isNull }?.let {
                PublicationStyleOptionsDefaultFontFamily.parse(it)
            }
            // asDouble does not check the node type. A numeric string such as "1.5" gives 1.5, and
            // a string that is not a number gives 0.0 with no error.
            val fontScale = node.get("fontScale")?.takeUnless { it.isNull }?.asDouble()
            // takeUnless drops an explicit JSON null before the object check, so "fontSet": null
            // gives null while "fontSet": 3 throws.
            val fontSet = node.get("fontSet")?.takeUnless { it.isNull }?.let {
                if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing PublicationStyleFontSet. Actual: $it")
                PublicationStyleFontSet.parse(it)
            }
            val lineSpacing = node.get("lineSpacing")?.takeUnless { it.isNull }?.asDouble()
            val pageMargins = node.get("pageMargins")?.takeUnless { it.isNull }?.let {
                if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing PublicationStylePageMargins. Actual: $it")
                PublicationStylePageMargins.parse(it)
            }
            val palette = node.get("palette")?.takeUnless { it.isNull }?.let {
                if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing PublicationStylePalette. Actual: $it")
                PublicationStylePalette.parse(it)
            }
            return PublicationStyleOptions(
                defaultFontFamily = defaultFontFamily,
                fontScale = fontScale,
                fontSet = fontSet,
                lineSpacing = lineSpacing,
                pageMargins = pageMargins,
                palette = palette,
            )
        }
    }
}
