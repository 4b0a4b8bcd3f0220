package com.telnetro.readingsystem.renderer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The options of the Stack renderer (Renderer).
 * A null field leaves the engine's default; serialize leaves it out.
 *
 * @param animateTransitions Whether moving to another page is animated.
 * @param ignoreAspectRatio Whether pages fill the renderer whatever their aspect ratio.
 * @param insetBottom Inset at the bottom of the renderer, in pixels.
 * @param insetLeft Inset at the left, in pixels.
 * @param insetRight Inset at the right, in pixels.
 * @param insetTop Inset at the top, in pixels.
 * @param pageShadowsEnabled Whether pages cast a shadow.
 * @param showPageNumbers Whether page numbers are shown.
 * @param stylesheet CSS added to the renderer's own elements.
 * @param swipeGesturesEnabled Whether swipe gestures turn pages.
 * @param transitionDurationMs Duration of the page transition in milliseconds.
 * @param useReflowableLayout Whether the renderer lays pages out for reflowable content.
 */
data class StackRendererOptions(
    val animateTransitions: Boolean? = null,
    val ignoreAspectRatio: Boolean? = null,
    val insetBottom: Double? = null,
    val insetLeft: Double? = null,
    val insetRight: Double? = null,
    val insetTop: Double? = null,
    val pageShadowsEnabled: Boolean? = null,
    val showPageNumbers: Boolean? = null,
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
        // The order matches the constructor and parse; keeping the three lists in step is what
        // makes a round trip lossless.
        if (animateTransitions != null) generator.writeBooleanField("animateTransitions", animateTransitions)
        if (ignoreAspectRatio != null) generator.writeBooleanField("ignoreAspectRatio", ignoreAspectRatio)
        // Each inset is written as a JSON number with its fraction, so 8 appears as 8.0.
        if (insetBottom != null) generator.writeNumberField("insetBottom", insetBottom)
        if (insetLeft != null) generator.writeNumberField("insetLeft", insetLeft)
        if (insetRight != null) generator.writeNumberField("insetRight", insetRight)
        if (insetTop != null) generator.writeNumberField("insetTop", insetTop)
        if (pageShadowsEnabled != null) generator.writeBooleanField("pageShadowsEnabled", pageShadowsEnabled)
        if (showPageNumbers != null) generator.writeBooleanField("showPageNumbers", showPageNumbers)
        if (stylesheet != null) generator.writeStringField("stylesheet", stylesheet)
        if (swipeGesturesEnabled != null) generator.writeBooleanField("swipeGesturesEnabled", swipeGesturesEnabled)
        // A duration of 0 is a real value and is written; only null is left out.
        if (transitionDurationMs != null) generator.writeNumberField("transitionDurationMs", transitionDurationMs)
        // An options object with every field null writes no fields, leaving every engine default.
        if (useReflowableLayout != null) generator.writeBooleanField("useReflowableLayout", useReflowableLayout)
    }

    /**
     * A field added to the class needs a line in both serialize and parse, or it is lost on the
     * round trip.
     */
    companion object {
        /**
         * Every property is optional; an absent one or a JSON null gives null.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): StackRendererOptions {
            // The as-conversions do not throw on a wrong type: asBoolean gives false for what it
            // cannot read as true, asDouble gives 0.0 for non-numeric text, and asInt truncates
            // 300.6 to 300. Properties not named here are ignored.
            return StackRendererOptions(
                animateTransitions = node.get("animateTransitions")?.takeUnless { it.isNull }?.asBoolean(),
                ignoreAspectRatio = node.get("ignoreAspectRatio")?.takeUnless { it.isNull }?.asBoolean(),
                insetBottom = node.get("insetBottom")?.takeUnless { it.isNull }?.asDouble(),
                insetLeft = node.get("insetLeft")?.takeUnless { it.isNull }?.asDouble(),
                insetRight = node.get("insetRight")?.takeUnless { it.isNull }?.asDouble(),
                insetTop = node.get("insetTop")?.takeUnless { it.isNull }?.asDouble(),
                pageShadowsEnabled = node.get("pageShadowsEnabled")?.takeUnless { it.isNull }?.asBoolean(),
                showPageNumbers = node.get("showPageNumbers")?.takeUnless { it.isNull }?.asBoolean(),
                stylesheet = node.get("stylesheet")?.takeUnless { it.isNull }?.asText(),
                swipeGesturesEnabled = node.get("swipeGesturesEnabled")?.takeUnless { it.isNull }?.asBoolean(),
                transitionDurationMs = node.get("transitionDurationMs")?.takeUnless { it.isNull }?.asInt(),
                useReflowableLayout = node.get("useReflowableLayout")?.takeUnless { it.isNull }?.asBoolean(),
            )
        }
    }
}
