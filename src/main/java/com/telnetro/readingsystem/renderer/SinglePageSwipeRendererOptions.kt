package com.telnetro.readingsystem.renderer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The options of the Single Page Swipe renderer (Renderer).
 * A null field leaves the engine's default; serialize leaves it out.
 *
 * @param backgroundColor CSS colour behind the pages.
 * @param pageGap Gap between neighbouring pages, in pixels.
 * @param pageShadowOpacity Opacity of the page shadow, 0 for none.
 * @param showPageNumbers Whether page numbers are shown.
 * @param snapToPages Whether a swipe always ends on a whole page.
 * @param stylesheet CSS added to the renderer's own elements.
 * @param swipeGesturesEnabled Whether swipe gestures turn pages.
 * @param transitionDurationMs Duration of the page transition in milliseconds.
 * @param useReflowableLayout Whether the renderer lays pages out for reflowable content.
 */
data class SinglePageSwipeRendererOptions(
    val backgroundColor: String? = null,
    val pageGap: Int? = null,
    val pageShadowOpacity: Double? = null,
    val showPageNumbers: Boolean? = null,
    val snapToPages: Boolean? = null,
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
        // backgroundColor is passed through as written, with no check that it is a CSS colour.
        if (backgroundColor != null) generator.writeStringField("backgroundColor", backgroundColor)
        // pageGap is an Int, so a gap parsed from 12.7 was truncated to 12 before it reaches here.
        if (pageGap != null) generator.writeNumberField("pageGap", pageGap)
        // The opacity is written unchecked; a value such as 1.5 outside 0 to 1 goes to the engine
        // as is.
        if (pageShadowOpacity != null) generator.writeNumberField("pageShadowOpacity", pageShadowOpacity)
        if (showPageNumbers != null) generator.writeBooleanField("showPageNumbers", showPageNumbers)
        if (snapToPages != null) generator.writeBooleanField("snapToPages", snapToPages)
        if (stylesheet != null) generator.writeStringField("stylesheet", stylesheet)
        if (swipeGesturesEnabled != null) generator.writeBooleanField("swipeGesturesEnabled", swipeGesturesEnabled)
        if (transitionDurationMs != null) generator.writeNumberField("transitionDurationMs", transitionDurationMs)
        // Only non-null fields appear, so an options object with every field null writes no fields
        // at all.
        if (useReflowableLayout != null) generator.writeBooleanField("useReflowableLayout", useReflowableLayout)
    }

    companion object {
        /**
         * Every property is optional; an absent one or a JSON null gives null.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SinglePageSwipeRendererOptions {
            // The as-conversions never throw on a wrong type: asBoolean gives false for what it
            // cannot read as true, asInt gives 0 for non-numeric text and truncates fractions.
            // Unknown properties are ignored.
            return SinglePageSwipeRendererOptions(
                backgroundColor = node.get("backgroundColor")?.takeUnless { it.isNull }?.asText(),
                pageGap = node.get("pageGap")?.takeUnless { it.isNull }?.asInt(),
                pageShadowOpacity = node.get("pageShadowOpacity")?.takeUnless { it.isNull }?.asDouble(),
                showPageNumbers = node.get("showPageNumbers")?.takeUnless { it.isNull }?.asBoolean(),
                snapToPages = node.get("snapToPages")?.takeUnless { it.isNull }?.asBoolean(),
                stylesheet = node.get("stylesheet")?.takeUnless { it.isNull }?.asText(),
                swipeGesturesEnabled = node.get("swipeGesturesEnabled")?.takeUnless { it.isNull }?.asBoolean(),
                transitionDurationMs = node.get("transitionDurationMs")?.takeUnless { it.isNull }?.asInt(),
                useReflowableLayout = node.get("useReflowableLayout")?.takeUnless { it.isNull }?.asBoolean(),
            )
        }
    }
}
