/*
 * Encodes the choice between the two page count estimation modes as JSON strings, one per entry,
 * and decodes them back, so serialize and parse round-trip every entry.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

@Suppress("EnumEntryName")
enum class EpubPageCountEstimationAlgorithmType(val value: String) {
    FILE_SIZE("FILE_SIZE"),
    CHARACTERS("CHARACTERS");

    @Suppress("unused")
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, EpubPageCountEstimationAlgorithmType> by lazy {
            values().associateBy { value -> value.value }
        }

        @Suppress("unused")
        @Throws(IOException::class)
        fun parse(node: JsonNode): EpubPageCountEstimationAlgorithmType {
            // For example, a node with text "CHARACTERS" yields CHARACTERS, while "characters"
            // fails with IOException because matching is case-sensitive.
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for EpubPageCountEstimationAlgorithmType: '$node'")
        }
    }
}
