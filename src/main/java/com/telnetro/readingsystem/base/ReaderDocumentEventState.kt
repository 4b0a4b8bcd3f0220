/*
 * Defines the three event states a reader document can report and converts each one to and from
 * its JSON string form.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ReaderDocumentEventState(val value: String) {
    NOT_PROCESSED("NOT_PROCESSED"),
    PROCESSED("PROCESSED"),
    DEFAULT_PREVENTED("DEFAULT_PREVENTED"),
    ;

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }
    companion object {
        // Maps each serialized value to its enum constant
        private val valueMapper: Map<String, ReaderDocumentEventState> by lazy {
            val map = HashMap<String, ReaderDocumentEventState>()
            for (state in values()) {
                map.put(state.value, state)
            }
            map
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): ReaderDocumentEventState {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ReaderDocumentEventState: '$node'")
        }

    }
}
