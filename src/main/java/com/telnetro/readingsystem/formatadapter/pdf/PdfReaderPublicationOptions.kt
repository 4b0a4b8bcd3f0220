package com.telnetro.readingsystem.formatadapter.pdf

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.readingsystem.base.ReaderPublicationClipboardOptions
import java.io.IOException

/**
 * How a PDF reader publication is shown. A null field leaves the engine's default; serialize
 * leaves it out.
 *
 * @param pageMargin Margin around each page, in pixels.
 * @param pdfAnnotationsEnabled Whether the PDF's own annotations are drawn.
 * @param pdfPageRotation Rotation of every page, in degrees.
 * @param renderScale Scale at which pages are rendered.
 * @param textClipboardOptions What copying text does.
 * @param textSelectionColor CSS colour of the text selection.
 * @param textSelectionEnabled Whether text can be selected.
 * @param defaultLocatorUrl The reader publication's default locator URL; the publication keeps its
 *   own and does not take a different one from new options.
 */
data class PdfReaderPublicationOptions(
    val pageMargin: Double? = null,
    val pdfAnnotationsEnabled: Boolean? = null,
    val pdfPageRotation: Int? = null,
    val renderScale: Double? = null,
    val textClipboardOptions: ReaderPublicationClipboardOptions? = null,
    val textSelectionColor: String? = null,
    val textSelectionEnabled: Boolean? = null,
    val defaultLocatorUrl: String? = null,
) {
    /**
     * Writes the non-null fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Pixels around each page: 16.0 leaves 16 pixels on every side.
        if (pageMargin != null) generator.writeNumberField("pageMargin", pageMargin)
        if (pdfAnnotationsEnabled != null) generator.writeBooleanField("pdfAnnotationsEnabled", pdfAnnotationsEnabled)
        // Degrees for every page: 90 turns each one a quarter turn.
        if (pdfPageRotation != null) generator.writeNumberField("pdfPageRotation", pdfPageRotation)
        // 2.0 renders pages at twice the base scale.
        if (renderScale != null) generator.writeNumberField("renderScale", renderScale)
        if (textClipboardOptions != null) {
            generator.writeFieldName("textClipboardOptions")
            // The clipboard options are wrapped in their own object because parse accepts this
            // property only as an ObjectNode.
            generator.writeStartObject()
            textClipboardOptions.serialize(generator)
            generator.writeEndObject()
        }
        if (textSelectionColor != null) generator.writeStringField("textSelectionColor", textSelectionColor)
        if (textSelectionEnabled != null) generator.writeBooleanField("textSelectionEnabled", textSelectionEnabled)
        if (defaultLocatorUrl != null) generator.writeStringField("defaultLocatorUrl", defaultLocatorUrl)
    }

    companion object {
        /**
         * Every property is optional; an absent one or a JSON null gives null. An object
         * property must be an object, and an enum value must be known.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PdfReaderPublicationOptions {
            // A JSON null counts as absent, but any other non-object, such as a string, throws.
            val textClipboardOptions = node.get("textClipboardOptions")?.takeUnless { it.isNull }?.let {
                if (it !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ReaderPublicationClipboardOptions. Actual: $it")
                ReaderPublicationClipboardOptions.parse(it)
            }
            // A JSON null counts as absent; otherwise asBoolean would give false, asDouble 0.0 and
            // asText the string "null".
            return PdfReaderPublicationOptions(
                pageMargin = node.get("pageMargin")?.takeUnless { it.isNull }?.asDouble(),
                pdfAnnotationsEnabled = node.get("pdfAnnotationsEnabled")?.takeUnless { it.isNull }?.asBoolean(),
                pdfPageRotation = node.get("pdfPageRotation")?.takeUnless { it.isNull }?.asInt(),
                renderScale = node.get("renderScale")?.takeUnless { it.isNull }?.asDouble(),
                textClipboardOptions = textClipboardOptions,
                textSelectionColor = node.get("textSelectionColor")?.takeUnless { it.isNull }?.asText(),
                textSelectionEnabled = node.get("textSelectionEnabled")?.takeUnless { it.isNull }?.asBoolean(),
                defaultLocatorUrl = node.get("defaultLocatorUrl")?.takeUnless { it.isNull }?.asText(),
            )
        }
    }
}
