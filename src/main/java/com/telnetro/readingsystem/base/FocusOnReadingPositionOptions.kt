package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * What focusing on the reading position does: give the reader view the input focus, scroll the
 * reading position into view, and select the content at the reading position.
 */
data class FocusOnReadingPositionOptions(
    val focusReaderView: Boolean? = null,
    val scrollIntoView: Boolean? = null,
    val selectReadingPosition: Boolean? = null,
) {
    /**
     * Writes the non-null fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // An unset option is left out rather than written as null, so the receiver gets null for
        // it and can tell it apart from an explicit false.
        if (focusReaderView != null) generator.writeBooleanField("focusReaderView", focusReaderView)
        if (scrollIntoView != null) generator.writeBooleanField("scrollIntoView", scrollIntoView)
        if (selectReadingPosition != null) generator.writeBooleanField("selectReadingPosition", selectReadingPosition)
    }

    companion object {
        /**
         * Every property is optional; an absent one or a JSON null gives null.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): FocusOnReadingPositionOptions {
            // asBoolean converts any present value, so a value that is not a boolean becomes a
            // Boolean instead of raising IOException.
            return FocusOnReadingPositionOptions(
                focusReaderView = node.get("focusReaderView")?.takeUnless { it.isNull }?.asBoolean(),
                scrollIntoView = node.get("scrollIntoView")?.takeUnless { it.isNull }?.asBoolean(),
                selectReadingPosition = node.get("selectReadingPosition")?.takeUnless { it.isNull }?.asBoolean(),
            )
        }
    }
}
