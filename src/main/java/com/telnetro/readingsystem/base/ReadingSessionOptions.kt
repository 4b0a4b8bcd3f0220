package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Identifies the reading session to the engine: a token for the publication and one for the
 * user.
 */
data class ReadingSessionOptions(
    val publicationToken: String? = null,
    val userToken: String? = null,
) {
    /**
     * Writes the non-null fields only; the caller writes the start and end of the object.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // A null token is left out, not written as JSON null. parse treats both the same, so a
        // round trip keeps null.
        if (publicationToken != null) generator.writeStringField("publicationToken", publicationToken)
        if (userToken != null) generator.writeStringField("userToken", userToken)
    }

    companion object {
        /**
         * Both properties are optional; an absent one or a JSON null gives null.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReadingSessionOptions {
            // asText converts a non-string token, so a number reads as its digits, for example 42
            // becomes "42".
            return ReadingSessionOptions(
                publicationToken = node.get("publicationToken")?.takeUnless { it.isNull }?.asText(),
                userToken = node.get("userToken")?.takeUnless { it.isNull }?.asText(),
            )
        }
    }
}
