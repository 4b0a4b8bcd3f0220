package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The animated transition to a new transform: its duration in milliseconds (0 for none). Null
 * leaves the engine's default.
 */
data class TransformAnimationOptions(
    val duration: Int? = null,
) {
    /**
     * Writes the non-null fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // A duration of 0 is written as a number and turns the animation off. Null omits the
        // field.
        if (duration != null) {
            generator.writeFieldName("duration")
            generator.writeNumber(duration)
        }
    }

    companion object {
        /**
         * duration is optional; an absent one or a JSON null gives null.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): TransformAnimationOptions {
            // asInt truncates, so 250.9 reads as 250.
            return TransformAnimationOptions(
                duration = node.get("duration")?.takeUnless { it.isNull }?.asInt(),
            )
        }
    }
}
