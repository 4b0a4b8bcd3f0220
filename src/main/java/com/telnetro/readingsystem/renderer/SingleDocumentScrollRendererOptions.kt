package com.telnetro.readingsystem.renderer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The options of the Single Document Scroll renderer (Renderer).
 * A null field leaves the engine's default; serialize leaves it out.
 *
 * @param scrollbarPosition Whether the scrollbar belongs to the document or to the reader view.
 * @param stylesheet CSS added to the renderer's own elements.
 * @param swipeGesturesEnabled Whether swipe gestures turn pages.
 * @param transitionDurationMs Duration of the page transition in milliseconds.
 * @param useReflowableLayout Whether the renderer lays pages out for reflowable content.
 */
data class SingleDocumentScrollRendererOptions(
    val scrollbarPosition: ScrollRendererScrollbarPosition? = null,
    val stylesheet: String? = null,
    val swipeGesturesEnabled: Boolean? = null,
    val transitionDurationMs: Int? = null,
    val useReflowableLayout: Boolean? = null,
) {
    /**
     * Writes the non-null fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // The enum value needs its own branch because it has no single write...Field call like the
        // other fields.
        if (scrollbarPosition != null) {
            // The name must be written first: the generator then expects exactly one value, which
            // the enum's serialize supplies.
            generator.writeFieldName("scrollbarPosition")
            scrollbarPosition.serialize(generator)
        }
        if (stylesheet != null) generator.writeStringField("stylesheet", stylesheet)
        if (swipeGesturesEnabled != null) generator.writeBooleanField("swipeGesturesEnabled", swipeGesturesEnabled)
        if (transitionDurationMs != null) generator.writeNumberField("transitionDurationMs", transitionDurationMs)
        // Absent fields are never written as JSON null, so the engine keeps its default rather
        // than seeing null.
        if (useReflowableLayout != null) generator.writeBooleanField("useReflowableLayout", useReflowableLayout)
    }

    companion object {
        /**
         * Every property is optional; an absent one or a JSON null gives null.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SingleDocumentScrollRendererOptions {
            // Anything not named here, including unknown properties, is ignored.
            return SingleDocumentScrollRendererOptions(
                scrollbarPosition = node.get("scrollbarPosition")?.takeUnless { it.isNull }?.let { ScrollRendererScrollbarPosition.parse(it) },
                stylesheet = node.get("stylesheet")?.takeUnless { it.isNull }?.asText(),
                swipeGesturesEnabled = node.get("swipeGesturesEnabled")?.takeUnless { it.isNull }?.asBoolean(),
                transitionDurationMs = node.get("transitionDurationMs")?.takeUnless { it.isNull }?.asInt(),
                useReflowableLayout = node.get("useReflowableLayout")?.takeUnless { it.isNull }?.asBoolean(),
            )
        }
    }
}
